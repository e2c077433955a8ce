package chemical.applications.refrigerant.tables

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

class PropertyAndValue2 : LinearLayout {
    /**
     * Custom Function Listener
     * (Is a function in the use view which is executed when is applied a changed)
     */
    interface MyListener {
        fun onUnitUpdated(newOutput: String)
        fun onClickValue()
    }
    /**
     * Creates a Listener for the class in case is necessary give it in a custom way
     */
    private var listenerPAV:MyListener? = null
    /**
     * clearCustomObjectListener clears the custom listener
     */
    fun clearCustomObjectListener(){
        // Once cleared, unit changes and value clicks are no longer forwarded, until a new
        // listener is set through setCustomObjectListener.
        listenerPAV = null
    }
    /**
     * sets the implementation for listener
     * @param listener is the listener
     */
    fun setCustomObjectListener(listener: MyListener) { listenerPAV = listener }
    private var property:String? = null
    val GF = GeneralFunctions()
    /**
     * index of the shown property; 3, 5, 6 and 7 also show a delta value
     */
    var indexProperty:Int = 0
    // VARIABLES INITIALIZATION
    /**
     * @param sa is the property and value cast attributes in XML
     * @param measure is the index for the measureMode
     */
    lateinit var sa: TypedArray
    private var measure:Int = 0
    /**
     * @param propertyname is a String that is the name of the property
     */
    private var propertyname:String? = null
    private var inputunit:String = ""
    /**
     * @param outputunit is the chosen output unit
     */
    private var outputunit:String = ""
    /**
     * inputvalue is the variable where the input value is store
     */
    private var inputvalue:Double = Double.NaN
    private var inputvalue_2:Double = Double.NaN
    /**
     * @param decimals is an integer that indicates the maximum number of decimals possible allow in the result
     */
    private var decimals:Int = 4
    /**
     * @param isSelected indicates whether the property and value is shown as selected
     */
    private var isSelected:Boolean? = false
    /**
     * @param resultMode is the value that indicates the mode to show results
     */
    private var resultMode:Int = 0
    private var separator:Int = 0
    // VIEWS
    private var TV1: TextView? = null
    private var TV2: TextView? = null
    private var TV3: TextView? = null
    private var TV4: TextView? = null
    private var LL1: LinearLayout? = null
    private var LL2: LinearLayout? = null
    private var LL3: LinearLayout? = null
    private var VAU1: ValueAndUnit? = null
    private var VAU2: ValueAndUnit? = null
    private var VAU3: ValueAndUnit? = null

    /**
     * Creating this view in code passes null attributes, so the values stay NaN, the units stay
     * empty and the index stays 0 until updatedPropertyAndValue is called.
     */
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // The layout is attached to this view first, so the findViewById calls below can find its
        // children.
        LayoutInflater.from(context).inflate(R.layout.property_and_value_2, this, true)
        /**
         * sets the attributes for the global variables of the class
         */
        if(attrs!=null){
            sa = context.obtainStyledAttributes(attrs, R.styleable.PropertyAndValue2,0,0)
            // PROPERTIES OF AN PROPERTY AND VALUE
            measure = sa.getInt(R.styleable.PropertyAndValue2_PAV2MeasureMode,0)
            propertyname = sa.getString(R.styleable.PropertyAndValue2_PAV2Name)
            inputvalue = sa.getString(R.styleable.PropertyAndValue2_PAV2InputValue)?.toDoubleOrNull() ?: inputvalue
            inputvalue_2 = sa.getString(R.styleable.PropertyAndValue2_PAV2InputValue)?.toDoubleOrNull() ?: inputvalue_2
            inputunit = sa.getString(R.styleable.PropertyAndValue2_PAV2Unit) ?: inputunit
            outputunit = sa.getString(R.styleable.PropertyAndValue2_PAV2Unit) ?: outputunit
            resultMode = sa.getInt(R.styleable.PropertyAndValue2_PAV2ResultMode,0)
            // When XML attributes are present and PAV2Decimals is absent, decimals becomes 0; the
            // default of 4 stays only when attrs is null.
            decimals = sa.getInt(R.styleable.PropertyAndValue2_PAV2Decimals,0)
            separator = sa.getInt(R.styleable.PropertyAndValue2_PAV2Separator,0)
            isSelected = sa.getBoolean(R.styleable.PropertyAndValue2_PAV2IsSelected,false)
            indexProperty = sa.getInt(R.styleable.PropertyAndValue2_PAV2Index,0)
            sa.recycle()
        }
        /**
         * find the views to update
         */
        LL1 = findViewById(R.id.LL1)
        LL2 = findViewById(R.id.LL2)
        LL3 = findViewById(R.id.LL3)
        TV1 = findViewById(R.id.TV1)
        TV2 = findViewById(R.id.TV2)
        TV3 = findViewById(R.id.TV3)
        TV4 = findViewById(R.id.TV4)
        VAU1 = findViewById(R.id.VAU1)
        VAU2 = findViewById(R.id.VAU2)
        VAU3 = findViewById(R.id.VAU3)
        // UPDATES THE VALUES OF THE VIEWS
        updatedProperty()
        // Sets the measure of the VAU
        setMeasure()
        // Sets the Units of VAU (the input unit is always the same and the output value may vary by the user's
        // selection)
        setUnits()
        // Sets the result mode of the property and value
        setResultMode()
        // Selects the layout if is necessary
        showSelected(isSelected!!)
        // sets the input value with the pav's value
        VAU1!!.setInputValue(inputvalue)
        // VAU3 gets no starting value here; it is only filled by updatedPropertyAndValue.
        VAU2!!.setInputValue(inputvalue_2)

        /**
         * Custom Listeners
         * VAU1 Listener
         */
        VAU1!!.setCustomObjectListener(object: ValueAndUnit.MyListener {
            override fun onInputValueUpdated(newOutput: String) {
            }
            override fun onOutputValueUpdated(newOutput: Double) {
            }
            override fun onUnitUpdated(newOutput: String) {
                /**
                 * ADAPTS THE NEW UNIT TO THE VAU2
                 */
                VAU2!!.setOutputunit(newOutput)
                VAU2!!.updatedUnit()
                VAU2!!.getFactors()
                VAU2!!.getOutputValue()
                VAU2!!.setOutputValue()
                // Updates third value unit in case of is necessary
                if (indexProperty == 3 || indexProperty == 5 || indexProperty == 6 || indexProperty == 7 ) {
                    VAU3!!.setOutputunit(newOutput)
                    VAU3!!.updatedUnit()
                    VAU3!!.getFactors()
                    VAU3!!.getOutputValue()
                    VAU3!!.setOutputValue()
                }
                /**
                 * onUnitUpdated listener for the PAV
                 * it works by outputting the new unit after an output unit change
                 */
                listenerPAV?.onUnitUpdated(newOutput)
            }
            override fun onFocusOn(newOutput: EditText) {}
            override fun onFocusOff() {}
            override fun onClickValue() { listenerPAV?.onClickValue() }
            override fun onGaugePressureUpdated(newOutput: Boolean) {}
        })
        /**
         * VAU2 Listener
         */
        VAU2!!.setCustomObjectListener(object: ValueAndUnit.MyListener {
            override fun onInputValueUpdated(newOutput: String) {
            }
            override fun onOutputValueUpdated(newOutput: Double) {
            }
            override fun onUnitUpdated(newOutput: String) {
                /**
                 * ADAPTS THE NEW UNIT TO THE VAU1
                 */
                VAU1!!.setOutputunit(newOutput)
                VAU1!!.updatedUnit()
                VAU1!!.getFactors()
                VAU1!!.getOutputValue()
                VAU1!!.setOutputValue()
                // Updates third value unit in case of is necessary
                if (indexProperty == 3 || indexProperty == 5 || indexProperty == 6 || indexProperty == 7 ) {
                    VAU3!!.setOutputunit(newOutput)
                    VAU3!!.updatedUnit()
                    VAU3!!.getFactors()
                    VAU3!!.getOutputValue()
                    VAU3!!.setOutputValue()
                }
                /**
                 * onUnitUpdated listener for the PAV
                 * it works by outputting the new unit after an output unit change
                 */
                listenerPAV?.onUnitUpdated(newOutput)
            }
            override fun onFocusOn(newOutput: EditText) {}
            override fun onFocusOff() {}
            override fun onClickValue() { listenerPAV?.onClickValue() }
            override fun onGaugePressureUpdated(newOutput: Boolean) {}
        })
        /**
         * VAU3 Listener
         */
        VAU3!!.setCustomObjectListener(object: ValueAndUnit.MyListener {
            override fun onInputValueUpdated(newOutput: String) {
            }
            override fun onOutputValueUpdated(newOutput: Double) {
            }
            override fun onUnitUpdated(newOutput: String) {
                /**
                 * ADAPTS THE NEW UNIT TO THE VAU1
                 */
                VAU1!!.setOutputunit(newOutput)
                VAU1!!.updatedUnit()
                VAU1!!.getFactors()
                VAU1!!.getOutputValue()
                VAU1!!.setOutputValue()
                /**
                 * ADAPTS THE NEW UNIT TO THE VAU2
                 */
                VAU2!!.setOutputunit(newOutput)
                VAU2!!.updatedUnit()
                VAU2!!.getFactors()
                VAU2!!.getOutputValue()
                VAU2!!.setOutputValue()
                listenerPAV?.onUnitUpdated(newOutput)
            }
            override fun onFocusOn(newOutput: EditText) {}
            override fun onFocusOff() {}
            override fun onClickValue() { listenerPAV?.onClickValue() }
            override fun onGaugePressureUpdated(newOutput: Boolean) {}
        })
        /**
         * End of custom listeners
         */
    }
    /**
     * sets the property name
     */
    fun setPropertyName(property:String){
        propertyname = property
        updatedProperty()
    }
    /**
     * function to update the property
     */
    private fun updatedProperty(){
        // TV1 shows an empty text when propertyname is null.
        this.TV1!!.text = propertyname
    }
    /**
     * sets the measure for a VAU
     */
    private fun setMeasure(){
        // VAU3 is left out; it receives its measure through setVAU in updatedPropertyAndValue.
        VAU1!!.setMeasure(this.measure)
        VAU2!!.setMeasure(this.measure)
    }
    /**
     * sets the unit for a VAU
     */
    private fun setUnits(){
        // sets the input and output units for VAU1 and updates them
        VAU1!!.setInputunit(inputunit)
        VAU1!!.setOutputunit(outputunit)
        VAU1!!.updatedUnit()
        // sets the input and output units for VAU2 and updates them
        VAU2!!.setInputunit(inputunit)
        VAU2!!.setOutputunit(outputunit)
        VAU2!!.updatedUnit()
    }
    /**
     * sets the result-mode for a VAU
     */
    private fun setResultMode(){
        VAU1!!.setResultMode(resultMode)
        VAU1!!.setDecimals(decimals)
        // --
        VAU2!!.setResultMode(resultMode)
        VAU2!!.setDecimals(decimals)
    }
    // Function to update the information on the property and value
    fun updatedPropertyAndValue(indexProperty: Int, property: String, inputValue1:Double, inputValue2:Double, measure:Int, inputUnit:String, outputUnit:String, resultMode: Int, decimals: Int, separator: Int, isBlocked: Boolean){
        this.indexProperty = indexProperty
        this.propertyname = property
        updatedProperty()
        // Every measure except 17 is passed to the VAUs as mechanic.
        val isMechanicMeasure: Boolean = (measure != 17)
        // Only property index 2 is passed as instrumentation.
        val isInstrumentation: Boolean = (this.indexProperty == 2)
        // blocks the inputs for the VAU1 and Vau2 when is necessary
        VAU1!!.setBlocked(isBlocked)
        VAU2!!.setBlocked(isBlocked)
        //blocks the input of the Vau3 in case is necessary for the VAU3
        VAU3!!.setBlocked(isBlocked)
        // Update the VAUs
        VAU1!!.setVAU(measure, 1, inputValue1, inputUnit, outputUnit,
            resultMode, decimals, separator, false,
            isInstrumentation,
            isMechanicMeasure)
        VAU2!!.setVAU(measure, 1, inputValue2, inputUnit, outputUnit,
            resultMode, decimals, separator, false,
            isInstrumentation,
            isMechanicMeasure)
        // Sets the properties of a property and value related to a delta
        if(indexProperty == 3 || indexProperty == 5 ||indexProperty == 6 ||indexProperty == 7)
        {
            // Indexes 3, 5, 6 and 7 show the third row and change LL2's top margin; other indexes
            // hide that row and leave the margin as it was.
            LL3!!.visibility = VISIBLE
            // set the top margin of each PAV depending on the property
            val topMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,resources.getDimension(R.dimen.pav_margin_top_b),resources.displayMetrics ).toInt()
            // The cast needs LL2's parent to be a LinearLayout, or it throws ClassCastException.
            val params = LL2!!.layoutParams as LinearLayout.LayoutParams
            params.setMargins(GF.DpToPX(0,context),topMargin,GF.DpToPX(0,context),GF.DpToPX(0,context))
            LL2!!.layoutParams = params
            // updates the values of the on the third property and value
            VAU3!!.setVAU(measure, 1, inputValue2-inputValue1, inputUnit, outputUnit, resultMode, decimals, separator, false, isInstrumentation, isMechanicMeasure)
        }else{
            LL3!!.visibility = GONE
        }
        when {
            // There is no else branch, so TV4 keeps its earlier text for other indexes; it is only
            // seen while LL3 is visible.
            indexProperty == 3 -> {
                //Delta V
                TV4!!.text = "ΔV"
            }
            indexProperty == 5 -> {
                //Delta H
                TV4!!.text = "ΔH"
            }
            indexProperty == 6 -> {
                //Delta S
                TV4!!.text = "ΔS"
            }
            indexProperty == 7 -> {
                //Delta U
                TV4!!.text = "ΔU"
            }
        }
    }

    // DECIDES IF THE BOX OR THE VALUES IS SELECED OR NOT
    fun showSelected(isSelected: Boolean){
        if(isSelected){ // value selected
            //colors the background of the propertyand value
            val p: ContextThemeWrapper = ContextThemeWrapper(context, context.theme)
            val rotationBackground = VectorDrawableCompat.create(resources, R.drawable.squarcle_b, p.theme)
            LL1!!.background = rotationBackground
            // Updates the text color depending on the selection
            val typedValue = TypedValue()
            // for the first box
            if(context.theme.resolveAttribute(R.attr.lightFont, typedValue, true)){
                TV1!!.setTextColor(typedValue.data)
            }
            // TV2, TV3 and TV4 always take the colour that was resolved for TV1.
            TV2!!.setTextColor(typedValue.data)
            TV3!!.setTextColor(typedValue.data)
            TV4!!.setTextColor(typedValue.data)
            // value and unit
            VAU1!!.showSelected(true)
            VAU2!!.showSelected(true)
            VAU3!!.showSelected(true)
        }else{ // value non selected
            //colors the background of the propertyand value
            val p: ContextThemeWrapper = ContextThemeWrapper(context, context.theme)
            val rotationBackground = VectorDrawableCompat.create(resources, R.drawable.squarcle_d, p.theme)
            LL1!!.background = rotationBackground
            // Updates the text color depending on the selection
            val typedValue = TypedValue()
            // for the first box
            if(context.theme.resolveAttribute(R.attr.C, typedValue, true)){
                TV1!!.setTextColor(typedValue.data)
            }
            if(context.theme.resolveAttribute(R.attr.smallFont, typedValue, true)){
                TV2!!.setTextColor(typedValue.data)
            }
            // TV3 and TV4 take the smallFont colour, or the colour from C if smallFont did not
            // resolve.
            TV3!!.setTextColor(typedValue.data)
            TV4!!.setTextColor(typedValue.data)
            // value and unit
            VAU1!!.showSelected(false)
            VAU2!!.showSelected(false)
            VAU3!!.showSelected(false)
        }
    }
}
