/*
 * Tests the Properties table, which takes a temperature, and the PropertiesB table for blends,
 * which takes a pressure. Both are opened with table(), which stores the refrigerant and input
 * value before the activity starts. Each row is a PropertyAndValueData2 with an id, up to two
 * values and blocked and enabled flags; row() finds one by id because dragging changes positions.
 * Results are checked as numbers in propertiesList and as the text a row shows, after unit menus,
 * long presses, swipes, drags and back presses.
 */
package chemical.applications.refrigerant.tables

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TablesTest {
    /**
     * Rows are looked up by id, since position and id differ once rows are dragged.
     */
    private fun List<PropertyAndValueData2>.row(id: Int) = first { it.id == id }

    private fun rows(activity: Activity): RecyclerView = activity.findViewById(R.id.RV1)

    /**
     * The row at that position must be laid out, or holder throws.
     */
    private fun shown(activity: Activity, position: Int, value: Int): TextView =
        holder(rows(activity), position).itemView.findViewById(value)

    /** Picks an entry of the menu dialog that a row's unit box or a long press opens. */
    private fun pick(entry: String) {
        // The menu list holds TextViews; first throws if no entry has that text.
        val list = ShadowDialog.getLatestDialog().findViewById<LinearLayout>(R.id.list)
        (0 until list.childCount).map { list.getChildAt(it) as TextView }.first { it.text == entry }.performClick()
        idle()
    }

    @Test
    fun aTemperatureBetweenTwoRowsIsInterpolated() {
        // Input 5 lies halfway between two table rows, so each value is their mean: row 1 gives
        // (0.49799 + 0.68095) / 2 = 0.58947.
        val rows = table(Properties::class.java, "R22", "5").propertiesList
        assertEquals((0.49799 + 0.68095) / 2, rows.row(1).value1, 1e-9)
        assertEquals((200.0 + 211.87) / 2, rows.row(5).value1, 1e-9)
        assertEquals((405.05 + 408.56) / 2, rows.row(5).value2, 1e-9)
        // The reciprocal is taken after interpolating: 1 / 0.040902 ≈ 24.449, not the mean of the
        // two reciprocals.
        assertEquals(1 / ((0.047105 + 0.034699) / 2), rows.row(3).value2, 1e-9)
        // These rows are divided by 1000, for example 93.38 / 1000 = 0.09338, hence the finer
        // tolerance.
        assertEquals((95.59 + 91.17) / 2 / 1000, rows.row(11).value1, 1e-12)
        assertEquals((11.8 + 10.29) / 2 / 1000, rows.row(12).value1, 1e-12)
    }

    @Test
    fun aTemperatureOnARowGivesThatRowAndOneOutsideThePlaceholder() {
        val properties = table(Properties::class.java, "R22", "10")
        assertEquals(0.68095, properties.propertiesList.row(1).value1, 1e-12)
        // An input on a row gives that row's value exactly, shown with four decimals.
        assertEquals("211.8700", shown(properties, 5, R.id.v1).text.toString())
        val outside = table(Properties::class.java, "R22", "70")
        // 70 lies outside the R22 table, so the value is NaN and the row shows ∽.
        assertTrue(outside.propertiesList.row(1).value1.isNaN())
        assertEquals("∽", shown(outside, 1, R.id.v1).text.toString())
    }

    @Test
    fun aBlendPressureGivesBubbleAndDewTemperatures() {
        // A blend row has two values, bubble then dew; at 0.5 each is the mean of its neighbours,
        // for example (-10.33 + 1.7) / 2 = -4.315.
        val between = table(PropertiesB::class.java, "R407C", "0.5").propertiesList
        assertEquals((-10.33 + 1.7) / 2, between.row(0).value1, 1e-9)
        assertEquals((-3.97 + 7.79) / 2, between.row(0).value2, 1e-9)
        assertEquals((185.52 + 202.42) / 2, between.row(5).value1, 1e-9)
        val onRow = table(PropertiesB::class.java, "R407C", "0.6")
        assertEquals(1.7, onRow.propertiesList.row(0).value1, 1e-12)
        assertEquals(7.79, onRow.propertiesList.row(0).value2, 1e-12)
        // Pressure 3 is outside the table; the dew value shows ∽.
        val outside = table(PropertiesB::class.java, "R407C", "3")
        assertTrue(outside.propertiesList.row(0).value1.isNaN())
        assertEquals("∽", shown(outside, 0, R.id.v2).text.toString())
    }

    @Test
    fun aUnitPickedInARowMenuConvertsTheRowAndIsStored() {
        val properties = table(Properties::class.java, "R22", "10")
        holder(rows(properties), 1).itemView.findViewById<View>(R.id.unit).performClick()
        pick("bar")
        // The unit chosen for row 1 is stored in settings under u1.
        assertEquals("bar", prefs("settings").getString("u1", null))
        // 0.68095 becomes 6.8095, a factor of 10, as from MPa to bar.
        assertEquals("6.8095", shown(properties, 1, R.id.v1).text.toString())
        assertEquals("bar", shown(properties, 1, R.id.unit_up).text.toString())
        val blend = table(PropertiesB::class.java, "R407C", "0.6")
        holder(rows(blend), 0).itemView.findViewById<View>(R.id.unit).performClick()
        // The dew value 7.79 becomes 7.79 + 273.15 = 280.94 K.
        pick("K")
        // Converting a unit neither adds nor drops rows.
        assertEquals(13, blend.propertiesList.size)
        assertEquals("280.9400", shown(blend, 0, R.id.v2).text.toString())
    }

    @Test
    fun aLongPressCopiesTheValue() {
        val properties = table(Properties::class.java, "R22", "10")
        shown(properties, 5, R.id.v2).performLongClick()
        pick("Copy value with unit")
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copy takes the shown text of row 5's second value, followed by its unit.
        assertEquals("408.5600 kJ/kg", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun rowsTwoAndAboveSixAreLockedForAFreeUser() {
        val properties = table(Properties::class.java, "R22", "10")
        for ((position, data) in properties.propertiesList.withIndex()) {
            // For a free user, id 2 and every id above 6 are blocked and show no number.
            val locked = data.id == 2 || data.id > 6
            assertEquals(locked, data.isBlocked)
            assertEquals(locked, shown(properties, position, R.id.v1).text.isEmpty())
        }
        // A blocked value carries a drawable at its end, index 2 of compoundDrawables.
        assertNotNull(shown(properties, 2, R.id.v1).compoundDrawables[2])
        setPremium(true)
        // A table opened after setPremium blocks no row.
        assertFalse(table(Properties::class.java, "R22", "10").propertiesList.any { it.isBlocked })
    }

    @Test
    fun aSwipeHidesARowAndADraggedOrderIsKeptOnReopening() {
        val properties = table(Properties::class.java, "R22", "10")
        val callback = touchCallback(rows(properties))
        // A left swipe on row 3 hides it.
        callback.onSwiped(holder(rows(properties), 3), ItemTouchHelper.LEFT)
        idle()
        // A hidden row stays in the adapter but has no height, so rows are filtered by height.
        val shown = (0 until rows(properties).childCount).map { rows(properties).getChildAt(it) }.filter { it.height > 0 }
        // Before any drag, position equals id, so the names shown are the properties array without
        // index 3.
        assertEquals(app.resources.getStringArray(R.array.properties).filterIndexed { id, _ -> id != 3 },
            shown.map { it.findViewById<TextView>(R.id.property).text.toString() })
        callback.onMove(rows(properties), holder(rows(properties), 0), holder(rows(properties), 1))
        idle()
        val reopened = table(Properties::class.java, "R22", "10")
        // A new activity reads back the stored drag and the hidden row.
        assertEquals(listOf(1, 0, 2, 3), reopened.propertiesList.take(4).map { it.id })
        assertFalse(reopened.propertiesList.row(3).isEnabled)
        assertEquals(View.GONE, holder(rows(reopened), 3).itemView.visibility)
    }

    @Test
    fun everyFifthOpeningCountsBackToZero() {
        // The count is shared by both table types; it rises by one per opening and wraps to 0 on
        // the fifth: 3, 4, 0.
        prefs("settings").edit().putInt("interstitialCount", 3).commit()
        table(Properties::class.java, "R22", "10")
        assertEquals(4, prefs("settings").getInt("interstitialCount", -1))
        table(PropertiesB::class.java, "R407C", "0.6")
        assertEquals(0, prefs("settings").getInt("interstitialCount", -1))
    }

    @Test
    fun aBackPressOffersTheRatingOnceThenTheConverter() {
        val properties = table(Properties::class.java, "R22", "10")
        properties.onBackPressed()
        // The first back press shows the rating dialog and keeps the activity open.
        assertEquals(app.getString(R.string.rate_message), ShadowAlertDialog.getLatestAlertDialog().let { org.robolectric.Shadows.shadowOf(it).message.toString() })
        assertFalse(properties.isFinishing)
        properties.onBackPressed()
        assertEquals(app.getString(R.string.units_conversor_message), org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        // The third back press finishes the activity.
        properties.onBackPressed()
        assertTrue(properties.isFinishing)
        // Cleared so that the null check below sees only dialogs from the next table.
        ShadowAlertDialog.reset()
        val again = table(PropertiesB::class.java, "R407C", "0.6")
        again.onBackPressed()
        // Neither offer comes back in a later table, so one back press finishes it.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertTrue(again.isFinishing)
    }
}
