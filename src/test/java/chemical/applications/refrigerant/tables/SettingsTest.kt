/*
 * Drives the Settings, PropertiesSettings and Units screens and checks both their views and what
 * they store in the options, settings and units preferences, often by opening a Properties table
 * afterwards with table(). Free and premium users are both covered: setPremium must run before a
 * screen opens, and a free user's change is refused with the feature_disable toast. Reset buttons
 * open a dialog that resetInDialog drives. The order and enabled flag of each property are kept as
 * a PropertiesData array under properties_data.
 */
package chemical.applications.refrigerant.tables

import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Settings, PropertiesSettings and Units. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * Opens a drawer destination and returns its fragment's root view.
     */
    private fun open(item: Int): View = startMain().open(item).screen().requireView()

    private fun resetInDialog(clearHistory: Boolean = false) {
        // getLatestDialog gives the last dialog shown, so this must follow the B2 click that opens
        // the reset dialog.
        val dialog = ShadowDialog.getLatestDialog()
        // clear_history decides whether the records count in settings is cleared as well, as the
        // settings reset test shows with 3 going to 0.
        dialog.findViewById<CheckBox>(R.id.clear_history).isChecked = clearHistory
        dialog.findViewById<Button>(R.id.reset).performClick()
        idle()
    }

    /**
     * LL1 holds only the app's Checkbox views, one per unit; any other child would fail the cast.
     */
    private fun unitBoxes(root: View): List<Checkbox> =
        root.findViewById<LinearLayout>(R.id.LL1).let { list -> (0 until list.childCount).map { list.getChildAt(it) as Checkbox } }

    /**
     * The visible entries of the last menu dialog, in order.
     */
    private fun menuEntries(): List<String> =
        texts(ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.list))

    @Test
    fun forAFreeUserOptionsSpringBackAndColoursAndResetsAreRefused() {
        val root = open(R.id.nav_settings)
        val box = root.findViewById<CheckBox>(R.id.CB4)
        // For a free user the box ends checked and show_solve_button ends true, whereas a premium
        // user's click stores false.
        box.performClick()
        assertTrue(box.isChecked)
        assertTrue(prefs("options").getBoolean("show_solve_button", false))
        assertEquals(app.getString(R.string.feature_disable), toastText())
        // Colour buttons are found by their tag, which is also the name stored as theme_color.
        val blue = root.findViewById<TableLayout>(R.id.TL1).findViewWithTag<RadioButton>("blue")
        blue.performClick()
        assertFalse(blue.isChecked)
        assertNull(prefs("options").getString("theme_color", null))
        // Clears the dialog record, so the null check below proves that B2 opened no dialog.
        ShadowDialog.reset()
        root.findViewById<Button>(R.id.B2).performClick()
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun aSeparatorButtonStoresItsPositionAndTheTablesUseIt() {
        val root = open(R.id.nav_settings)
        // The third button stores 2: separator_mode holds the button's position in RG1, not its
        // id.
        root.findViewById<RadioGroup>(R.id.RG1).getChildAt(2).performClick()
        assertEquals(2, prefs("options").getInt("separator_mode", -1))
        val table = table(Properties::class.java, "R22", "10")
        val density = holder(table.findViewById(R.id.RV1), 3).itemView.findViewById<TextView>(R.id.v1)
        // With mode 2, row 3's value shows a dot between thousands and a decimal comma, with four
        // decimals.
        assertEquals("1.246,7000", density.text.toString())
    }

    @Test
    fun forAPremiumUserOptionsColoursAndStylesAreStored() {
        // Set before the screen opens, since the screen reads is_pro when it is built.
        setPremium(true)
        val root = open(R.id.nav_settings)
        root.findViewById<CheckBox>(R.id.CB4).performClick()
        assertFalse(prefs("options").getBoolean("show_solve_button", true))
        root.findViewById<TableLayout>(R.id.TL1).findViewWithTag<RadioButton>("blue").performClick()
        assertEquals("blue", prefs("options").getString("theme_color", null))
        // The second button of RG2 stores theme_style 1.
        root.findViewById<RadioGroup>(R.id.RG2).getChildAt(1).performClick()
        assertEquals(1, prefs("options").getInt("theme_style", -1))
    }

    @Test
    fun theSettingsResetBringsBackTheDefaults() {
        setPremium(true)
        // commit writes at once, so the screen opened next reads these values.
        prefs("options").edit().putInt("decimals", 2).putBoolean("show_input_range", false).putString("theme_color", "blue").commit()
        prefs("settings").edit().putInt("records", 3).commit()
        val root = open(R.id.nav_settings)
        val range = root.findViewById<CheckBox>(R.id.CB5)
        // CB5 follows the stored show_input_range of false.
        assertFalse(range.isChecked)
        root.findViewById<Button>(R.id.B2).performClick()
        resetInDialog(clearHistory = true)
        assertTrue(range.isChecked)
        val colours = root.findViewById<TableLayout>(R.id.TL1)
        // After the reset, the colour table is built again with four rows of five buttons.
        assertEquals(List(4) { 5 }, (0 until colours.childCount).map { (colours.getChildAt(it) as TableRow).childCount })
        // Passes whether the reset removed decimals or wrote 4, since the default asked for is 4.
        assertEquals(4, prefs("options").getInt("decimals", 4))
        assertNull(prefs("options").getString("theme_color", null))
        // The default of -1 means records must be present and 0, not removed.
        assertEquals(0, prefs("settings").getInt("records", -1))
    }

    @Test
    fun anUncheckedPropertyIsHiddenInTheTablesAndANewOrderIsKept() {
        val list = open(R.id.nav_properties_settings).findViewById<RecyclerView>(R.id.RV1)
        // Unchecks row 3, which starts checked.
        holder(list, 3).itemView.findViewById<CheckBox>(R.id.CB1).performClick()
        // Calls the drag code directly, as moving row 0 onto row 1 would.
        touchCallback(list).onMove(list, holder(list, 0), holder(list, 1))
        val table = table(Properties::class.java, "R22", "10")
        // The swap is saved, and the table opened later reads ids in the order 1, 0, 2, 3.
        assertEquals(listOf(1, 0, 2, 3), table.propertiesList.take(4).map { it.id })
        assertFalse(table.propertiesList[3].isEnabled)
        // The unchecked property stays in the list but its row is GONE.
        assertEquals(View.GONE, holder(table.findViewById(R.id.RV1), 3).itemView.visibility)
    }

    @Test
    fun aRowReboundToAnotherPropertyLeavesTheFirstOnesFlag() {
        // Thirteen entries, each id equal to its position, all enabled except id 1.
        GeneralFunctions().savePropertiesDataArray(prefs("settings").edit(), "properties_data", List(13) { PropertiesData(it, it != 1) })
        val list = open(R.id.nav_properties_settings).findViewById<RecyclerView>(R.id.RV1)
        // The holder that showed entry 0 is bound to entry 1, which unchecks its box; entry 0 must
        // stay enabled, so that change must not be written to the entry the holder showed before.
        list.adapter!!.bindViewHolder(holder(list, 0), 1)
        assertTrue(GeneralFunctions().loadPropertiesDataArray(prefs("settings"), "properties_data")!![0].isEnabled)
    }

    @Test
    fun thePropertiesResetBringsBackTheDefaultOrder() {
        setPremium(true)
        // Stored in reverse order, 12 down to 0, with the first entry, id 12, disabled.
        GeneralFunctions().savePropertiesDataArray(prefs("settings").edit(), "properties_data", List(13) { PropertiesData(12 - it, it > 0) })
        val root = open(R.id.nav_properties_settings)
        root.findViewById<Button>(R.id.B2).performClick()
        resetInDialog()
        // The reset removes properties_data instead of writing the default order.
        assertNull(prefs("settings").getString("properties_data", null))
        val list = root.findViewById<RecyclerView>(R.id.RV1)
        assertEquals(listOf("Temperature", "Absolute pressure"), (0..1).map { holder(list, it).itemView.findViewById<TextView>(R.id.TV1).text.toString() })
        assertTrue(holder(list, 0).itemView.findViewById<CheckBox>(R.id.CB1).isChecked)
    }

    @Test
    fun aUnitCheckedInUnitsAppearsInTheRowMenus() {
        setPremium(true)
        val root = open(R.id.nav_units)
        // °R starts unchecked; the defaults are °C, K and °F.
        val rankine = unitBoxes(root).first { it.property == "°R" }
        assertFalse(rankine.CB!!.isChecked)
        rankine.CB!!.performClick()
        // Each unit is stored in units under its own symbol.
        assertTrue(prefs("units").getBoolean("°R", false))
        val table = table(Properties::class.java, "R22", "10")
        // Row 0's unit box opens the menu of units checked in Units.
        holder(table.findViewById(R.id.RV1), 0).itemView.findViewById<View>(R.id.unit).performClick()
        assertTrue(menuEntries().contains("°R"))
    }

    @Test
    fun aLongPressChecksAllUnitsAndTheResetRestoresThem() {
        setPremium(true)
        val root = open(R.id.nav_units)
        // A long press opens a menu whose first entry checks every unit.
        unitBoxes(root)[0].CB!!.performLongClick()
        val list = ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.list)
        list.getChildAt(0).performClick()
        assertTrue(unitBoxes(root).all { it.CB!!.isChecked })
        // Units that had no stored value before, such as °N, are now stored as true.
        assertTrue(prefs("units").getBoolean("°N", false))
        root.findViewById<Button>(R.id.B2).performClick()
        resetInDialog()
        // The reset leaves only the three defaults checked, in list order.
        assertEquals(listOf("°C", "K", "°F"), unitBoxes(root).filter { it.CB!!.isChecked }.map { it.property })
    }

    @Test
    fun aFreeUserCannotChangeUnits() {
        val root = open(R.id.nav_units)
        val rankine = unitBoxes(root).first { it.property == "°R" }
        rankine.CB!!.performClick()
        assertFalse(rankine.CB!!.isChecked)
        // A free user's click writes nothing, not even false.
        assertFalse(prefs("units").contains("°R"))
        assertEquals(app.getString(R.string.feature_disable), toastText())
    }
}
