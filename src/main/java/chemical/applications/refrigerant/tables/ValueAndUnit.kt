/*
 * Wraps one ValueAndUnit3 that fills the layout's width. init hides its second and third values
 * and the views tied to them, and forwards only the first value's events to a MyListener. The
 * setters write straight into the wrapped view's fields. setVAU and setInputValue redraw it with
 * NaN as the second value.
 */
package chemical.applications.refrigerant.tables

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout

/**
 * The one-value form of ValueAndUnit3: it holds a ValueAndUnit3 that shows only its first value,
 * and hands the conversion, formatting, unit menu and copy menu on to it.
 */
class ValueAndUnit @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    interface MyListener {
        fun onInputValueUpdated(newOutput: String)
        fun onOutputValueUpdated(newOutput: Double)
        fun onUnitUpdated(newOutput: String)
        fun onFocusOn(newOutput: EditText)
        fun onFocusOff()
        fun onClickValue()
        fun onGaugePressureUpdated(newOutput: Boolean)
    }

    /**
     * Null until setCustomObjectListener runs; the safe calls drop any event that arrives before
     * that.
     */
    private var listenerVAU: MyListener? = null
    private val valueAndUnit = ValueAndUnit3(context)
    /**
     * Kept from the last setVAU so that setInputValue redraws with the same menu choice; it is
     * true until then.
     */
    private var isMenuEnabled = true

    init {
        addView(valueAndUnit, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // Hiding these leaves a single value with its unit. Each id must exist in ValueAndUnit3's
        // layout, or findViewById returns null and the loop throws.
        for (id in intArrayOf(R.id.v2, R.id.v3, R.id.liquid, R.id.gas, R.id.Δ)) {
            valueAndUnit.findViewById<View>(id).visibility = GONE
        }
        valueAndUnit.setCustomObjectListener(object : ValueAndUnit3.MyListener {
            override fun onOutputValue1Updated(value: Double) { listenerVAU?.onOutputValueUpdated(value) }
            // Events of the hidden second and third values are ignored.
            override fun onOutputValue2Updated(value: Double) {}
            override fun onUnitUpdated(unit: String) { listenerVAU?.onUnitUpdated(unit) }
            override fun onOutputValue3Updated(value: Double) {}
            override fun onGaugePressureUpdated(value: Boolean) { listenerVAU?.onGaugePressureUpdated(value) }
            override fun onClickValue1() { listenerVAU?.onClickValue() }
            override fun onClickValue2() {}
            override fun onClickValue3() {}
        })
    }

    fun setCustomObjectListener(listener: MyListener) { listenerVAU = listener }

    fun setMeasure(measure: Int) { valueAndUnit.measure = measure }

    fun setInputunit(unit: String) { valueAndUnit.inputunit = unit }

    fun setOutputunit(unit: String) { valueAndUnit.outputunit = unit }

    fun setResultMode(resultMode: Int) { valueAndUnit.resultMode = resultMode }

    fun setDecimals(decimals: Int) { valueAndUnit.decimals = decimals }

    fun setBlocked(isBlocked: Boolean) { valueAndUnit.showBlocked(isBlocked) }

    fun updatedUnit() { valueAndUnit.updatedUnit() }

    fun getFactors() { valueAndUnit.getFactors() }

    fun getOutputValue() { valueAndUnit.getOutputValue1() }

    fun setOutputValue() { valueAndUnit.setOutputValues() }

    fun showSelected(isSelected: Boolean) { valueAndUnit.showSelected(isSelected) }

    /**
     * Shows value, given in the input unit, in the output unit.
     */
    fun setInputValue(value: Double) {
        // Every setting but the value is read back from the wrapped view, so setMeasure and the
        // unit setters must run first; NaN fills the hidden second value.
        valueAndUnit.setVAU(valueAndUnit.measure, value, Double.NaN, valueAndUnit.inputunit, valueAndUnit.outputunit, "",
            valueAndUnit.resultMode, valueAndUnit.decimals, valueAndUnit.separatorMode,
            valueAndUnit.isInputGaugePressure, valueAndUnit.isOutputGaugePressure, isMenuEnabled)
    }

    /**
     * As ValueAndUnit3.setVAU for one value; values is the number of values shown, one in this form.
     */
    fun setVAU(measure: Int, values: Int, value: Double, inputUnit: String, outputUnit: String, resultMode: Int, decimals: Int,
               separatorMode: Int, isInputGauge: Boolean, isOutputGauge: Boolean, isMenuEnabled: Boolean) {
        // Stored before drawing so that a later setInputValue keeps the same menu setting; values
        // is not read, as only one value is drawn.
        this.isMenuEnabled = isMenuEnabled
        valueAndUnit.setVAU(measure, value, Double.NaN, inputUnit, outputUnit, "", resultMode, decimals, separatorMode,
            isInputGauge, isOutputGauge, isMenuEnabled)
    }
}
