/*
 * Robolectric tests of the custom controls against a started main activity. They cover
 * PropertyAndValue2's three converted values and shared unit menu, and ValueAndUnit3's conversions
 * and number formats. They also check building from XML attributes, PropertySettingsItem,
 * ProgressButton's hold time and a table's instructions dialog.
 */
package chemical.applications.refrigerant.tables

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ControlsTest {
    /**
     * JUnit makes a new instance for each test, so each test starts its own activity the first
     * time it reads main.
     */
    private val main by lazy { startMain() }

    @Test
    fun propertyAndValueShowsConvertedValuesAndAUnitChangeReachesTheOthers() {
        val pav = PropertyAndValue2(main)
        // Enthalpy of 200 and 405 kJ/kg shown in BTU/lb with 2 decimals reads 85.98 and 174.12.
        // The third view holds their difference, 205 kJ/kg or 88.13 BTU/lb.
        pav.updatedPropertyAndValue(5, "Enthalpy", 200.0, 405.0, 10, "kJ/kg", "BTU/lb", 0, 2, 1, false)
        val values = listOf(R.id.VAU1, R.id.VAU2, R.id.VAU3).map { pav.findViewById<ValueAndUnit>(it) }
        fun shown() = values.map { it.findViewById<TextView>(R.id.v1).text.toString() }
        assertEquals(listOf("85.98", "174.12", "88.13"), shown())
        // Picking kJ/kg in the first view's unit dialog must change all three views, the third one
        // included.
        values[0].findViewById<View>(R.id.unit).performClick()
        val menu = ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.list)
        (0 until menu.childCount).map { menu.getChildAt(it) as TextView }.first { it.text == "kJ/kg" }.performClick()
        assertEquals(listOf("200.00", "405.00", "205.00"), shown())
        assertEquals("kJ/kg", values[2].findViewById<TextView>(R.id.unit_up).text.toString())
    }

    @Test
    fun valueAndUnitConvertsAndFormatsByItsRules() {
        val vau = ValueAndUnit3(main)
        fun show(measure: Int, value: Double, from: String, to: String, mode: Int, decimals: Int, separator: Int,
                 inGauge: Boolean = false, outGauge: Boolean = false): String {
            vau.setVAU(measure, value, Double.NaN, from, to, "", mode, decimals, separator, inGauge, outGauge, true)
            return vau.findViewById<TextView>(R.id.v1).text.toString()
        }
        // 0.5 MPa is 5 bar, and as gauge it is 5 - 1.01325 = 3.98675, rounded to three decimals;
        // the next line goes back, since 5 bar g is 6.01325 bar absolute.
        assertEquals("3.987", show(19, 0.5, "MPa", "bar", 0, 3, 1, outGauge = true))
        assertEquals("6.013", show(19, 5.0, "bar", "bar", 0, 3, 1, inGauge = true))
        assertEquals("77.0", show(22, 25.0, "°C", "°F", 0, 1, 1))
        // A value this small is written in scientific form, 1.18E-2, rather than rounded to 0.01.
        assertEquals("1.18E-2", show(21, 0.0118, "N/m", "N/m", 0, 2, 1))
        // Separator mode 2 swaps the marks to give 1.234,50, while result mode 1 drops the
        // trailing zero to give 1,234.5.
        assertEquals("1.234,50", show(4, 1234.5, "kg/m³", "kg/m³", 0, 2, 2))
        assertEquals("1,234.5", show(4, 1234.5, "kg/m³", "kg/m³", 1, 2, 1))
        // Blocking empties the text, and unblocking brings back the last value with no right-hand
        // drawable.
        vau.showBlocked(true)
        assertEquals("", vau.findViewById<TextView>(R.id.v1).text.toString())
        vau.showBlocked(false)
        assertEquals("1,234.5", vau.findViewById<TextView>(R.id.v1).text.toString())
        assertNull(vau.findViewById<TextView>(R.id.v1).compoundDrawables[2])
        assertEquals("2.205", show(15, 1.0, "kg", "lb", 0, 3, 1))
        assertEquals("20,000", show(0, 2.0, "m²", "cm²", 1, 0, 1))
        // Units of different quantities, m² to kg, give the ∽ sign instead of a number.
        assertEquals("∽", show(0, 2.0, "m²", "kg", 1, 0, 1))
        vau.findViewById<View>(R.id.unit).performClick()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun controlsBuiltWithoutTheirOptionalAttributesStillShow() {
        // Each control is built with one attribute or none, so the missing ones must fall back to
        // defaults instead of failing.
        val pav = PropertyAndValue2(main, Robolectric.buildAttributeSet().addAttribute(R.attr.PAV2Name, "Density").build())
        assertEquals("Density", pav.findViewById<TextView>(R.id.TV1).text.toString())
        assertEquals("", TitleSeparator(main).findViewById<TextView>(R.id.title).text.toString())
        val vau = ValueAndUnit3(main, Robolectric.buildAttributeSet().addAttribute(R.attr.VAU3Measure, "4").build())
        assertEquals(View.GONE, vau.findViewById<View>(R.id.Δ).visibility)
    }

    @Test
    fun aPropertySettingsItemFromXmlShowsItsNameAndStateAndReportsAClick() {
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.PSIName, "Density").addAttribute(R.attr.PSIChecked, "true")
            .addAttribute(R.attr.PSISelected, "true").addAttribute(R.attr.PSIIndex, "3").build()
        val item = PropertySettingsItem(main, attrs)
        assertEquals("Density", item.findViewById<TextView>(R.id.TV1).text.toString())
        assertTrue(item.getCB1()!!.isChecked)
        assertEquals(3, item.propertyIndex)
        assertNotNull(item.findViewById<View>(R.id.LL1).background)
        var reported: Boolean? = null
        item.onCheckedListener(object : PropertySettingsItem.MyListener {
            override fun onChecked(isChecked: Boolean?) { reported = isChecked }
        })
        // PSIChecked starts the box checked, so a click unchecks it and the listener hears false.
        item.getCB1()!!.performClick()
        assertEquals(false, reported)
    }

    @Test
    fun aProgressButtonFiresOnlyAfterAboutFourHundredMillisecondsOfHolding() {
        val button = ProgressButton(main, Robolectric.buildAttributeSet().build())
        main.findViewById<ViewGroup>(android.R.id.content).addView(button)
        var fired = 0
        button.setOnProgressCompleteListener { fired++ }
        fun touch(action: Int) = button.onTouchEvent(MotionEvent.obtain(0, 0, action, 0f, 0f, 0))
        fun hold(milliseconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(milliseconds))
        touch(MotionEvent.ACTION_DOWN)
        // A 300 ms hold released early must not fire, even after 500 ms more. A 450 ms hold fires
        // once, and holding on does not fire again.
        hold(300)
        touch(MotionEvent.ACTION_UP)
        hold(500)
        assertEquals(0, fired)
        touch(MotionEvent.ACTION_DOWN)
        hold(450)
        assertEquals(1, fired)
        hold(500)
        assertEquals(1, fired)
    }

    @Test
    fun aTablesInstructionsOpenInTheCustomDialogThatClosesOnAccept() {
        // Opens Properties for R22 at 10 and checks that the help button shows instructions i7 and
        // i9, numbered, in the custom dialog that accept closes.
        table(Properties::class.java, "R22", "10").findViewById<Button>(R.id.HB1).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(app.getString(R.string.instructions), dialog.findViewById<View>(R.id.titles).findViewById<TextView>(R.id.title).text.toString())
        assertEquals("1. " + app.getString(R.string.i7) + "\n\n2. " + app.getString(R.string.i9), dialog.findViewById<TextView>(R.id.message).text.toString())
        dialog.findViewById<Button>(R.id.accept).performClick()
        assertFalse(dialog.isShowing)
    }
}
