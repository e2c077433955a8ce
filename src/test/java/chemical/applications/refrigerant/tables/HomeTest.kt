/*
 * Robolectric tests of the Home screen in a set-up MainActivity. The solve helper drives the
 * spinners, gauge box, text field and solve button, then returns the next started intent. The
 * stored "settings" values show what open wrote. The tests cover both table kinds, unit
 * conversion, bad input, the range text, history taps, swipes and reset, and the options that hide
 * controls.
 */
package chemical.applications.refrigerant.tables

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val controller by lazy { Robolectric.buildActivity(MainActivity::class.java).setup() }
    private val main get() = controller.get()
    private val root: View get() = main.screen().requireView()

    private fun select(spinner: Int, text: String) {
        val view = root.findViewById<Spinner>(spinner)
        // first throws if no item has that text, so a misspelt refrigerant or unit fails the test
        // at once.
        view.setSelection((0 until view.count).first { view.getItemAtPosition(it).toString() == text })
        idle()
    }

    private fun solve(refrigerant: String, value: String, unit: String, gauge: Boolean = false): Intent? {
        select(R.id.SP1, refrigerant)
        select(R.id.SP2, unit)
        // Set after both spinners, since selecting a refrigerant reruns setInput, which shows or
        // hides the box.
        root.findViewById<CheckBox>(R.id.CB1).isChecked = gauge
        root.findViewById<EditText>(R.id.ET1).setText(value)
        root.findViewById<Button>(R.id.B2).performClick()
        idle()
        return nextStarted()
    }

    private fun vu1ov() = prefs("settings").getString("vu1ov", null)!!.toDouble()

    private val history: RecyclerView get() = root.findViewById(R.id.RV1)

    @Test
    fun temperatureOfAPureRefrigerantOpensProperties() {
        assertEquals(Properties::class.java.name, solve("R22", "25", "°C")!!.component!!.className)
        assertEquals("R22", prefs("settings").getString("refrigerant", null))
        assertEquals(25.0, vu1ov(), 1e-9)
    }

    @Test
    fun pressureOfABlendOpensPropertiesB() {
        assertEquals(PropertiesB::class.java.name, solve("R407C", "0.5", "MPa")!!.component!!.className)
        assertEquals("R407C", prefs("settings").getString("refrigerant", null))
        assertEquals(0.5, vu1ov(), 1e-9)
    }

    @Test
    fun valuesInOtherUnitsAreConvertedAndTheirUnitStored() {
        solve("R22", "77", "°F")
        assertEquals(25.0, vu1ov(), 1e-9)
        assertEquals("°F", prefs("settings").getString("temperature_unit", null))
        solve("R407C", "5", "bar", gauge = true)
        // 5 bar g is 5 + 1.01325 = 6.01325 bar absolute, stored as 0.601325 MPa.
        assertEquals(0.601325, vu1ov(), 1e-9)
        assertEquals("bar", prefs("settings").getString("pressure_unit", null))
    }

    @Test
    fun anEmptyValueShowsAToastAndOpensNothing() {
        assertNull(solve("R22", "", "°C"))
        assertEquals(app.getString(R.string.empty_value), toastText())
        assertEquals(0, history.adapter!!.itemCount)
    }

    @Test
    fun inputRangeFollowsTheChosenUnit() {
        select(R.id.SP1, "R22")
        select(R.id.SP2, "°F")
        assertEquals("Input range: -40 to 140 °F", root.findViewById<TextView>(R.id.TV2).text.toString())
        select(R.id.SP1, "R407C")
        select(R.id.SP2, "MPa")
        root.findViewById<CheckBox>(R.id.CB1).performClick()
        // The R407C table's bounds in MPa, each minus 0.101325 for gauge.
        assertEquals("Input range: -0.001 to 2.399 MPa g", root.findViewById<TextView>(R.id.TV2).text.toString())
    }

    @Test
    fun aHistoryTapOpensTheConditionAgainAndASwipeRemovesIt() {
        solve("R407C", "3", "bar", gauge = true)
        solve("R22", "10", "°C")
        // Pausing and resuming runs onResume, which reloads the history with the newest input
        // first.
        controller.pause().resume()
        idle()
        assertEquals(listOf("R22", "T: 10 °C", "R407C", "P: 3 bar g"), texts(history))
        // Child 1 is the older R407C entry; its 3 bar g reopens PropertiesB as 4.01325 bar, which
        // is 0.401325 MPa.
        history.getChildAt(1).performClick()
        assertEquals(PropertiesB::class.java.name, nextStarted()!!.component!!.className)
        assertEquals(0.401325, vu1ov(), 1e-9)
        // Swiping position 0 removes R22 and leaves one saved record.
        touchCallback(history).onSwiped(holder(history, 0), ItemTouchHelper.LEFT)
        idle()
        assertEquals(1, prefs("settings").getInt("records", -1))
        assertEquals(listOf("R407C"), GeneralFunctions().loadConditionArray(prefs("settings"), "conditions").map { it.Refrigerant })
    }

    @Test
    fun theHistoryIsEmptyOnceRecordsIsZeroed() {
        solve("R22", "10", "°C")
        // Only records is zeroed; moving to Settings and back rebuilds Home, where take(0) empties
        // the list.
        prefs("settings").edit().putInt("records", 0).commit()
        main.open(R.id.nav_settings).open(R.id.nav_home)
        assertEquals(0, history.adapter!!.itemCount)
    }

    @Test
    fun optionsHideTheirControls() {
        prefs("options").edit().putBoolean("show_solve_button", false).putBoolean("show_input_range", false)
            .putBoolean("show_history", false).putBoolean("show_instructions", false).putBoolean("show_menu_button", false).commit()
        for (id in listOf(R.id.B2, R.id.TV2, R.id.RV1, R.id.HB1, R.id.B1)) assertEquals(View.GONE, root.findViewById<View>(id).visibility)
        root.findViewById<EditText>(R.id.ET1).setText("0")
        // With the solve button hidden, the keyboard's Done action still solves, and the stored
        // default refrigerant, a pure one, opens Properties.
        root.findViewById<EditText>(R.id.ET1).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE)
        assertEquals(Properties::class.java.name, nextStarted()!!.component!!.className)
    }
}
