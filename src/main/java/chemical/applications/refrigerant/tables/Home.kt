/*
 * onCreateView binds the views, opens the database read-only, lists its tables in SP1 and wires
 * the listeners. onResume rereads the preferences, restores the last refrigerant and runs
 * setInput. setInput decides pure or blend, fills SP2 and feeds setInputRange. solve and a history
 * tap both end in open, which writes the refrigerant, the value in °C or absolute MPa and its
 * unit, then starts a table. isPure, minimum and maximum are shared state written by setInput and
 * read by setInputRange and solve, so setInput must rerun after every refrigerant change.
 */
package chemical.applications.refrigerant.tables

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdView
import java.text.DecimalFormat
import java.util.Locale

/**
 * Start screen: a refrigerant of the database and its saturation temperature (pure refrigerants)
 * or pressure (zeotropic blends) open its table in Properties or PropertiesB. Past inputs are
 * kept as Conditions under "conditions" in the "settings" preferences, the newest first; "records"
 * is their number, and a Settings reset that zeroes it empties the history.
 */
class Home : Fragment() {
    private lateinit var root: View
    private lateinit var B1: Button
    private lateinit var B2: Button
    private lateinit var HB1: Button
    private lateinit var SP1: Spinner
    private lateinit var SP2: Spinner
    private lateinit var ET1: EditText
    private lateinit var CB1: CheckBox
    private lateinit var TV1: TextView
    private lateinit var TV2: TextView
    private lateinit var historyTitle: View
    private lateinit var recyclerView: RecyclerView
    private lateinit var adView: AdView
    private lateinit var spS: SharedPreferences
    private lateinit var spO: SharedPreferences
    private lateinit var eS: SharedPreferences.Editor
    private lateinit var database: SQLiteDatabase
    // Only its conversions are used: getTemperature and getConversion.
    private lateinit var converter: ValueAndUnit3
    private val GF = GeneralFunctions()
    private var isPremium = false
    private var refrigerants = ArrayList<String>()
    private var conditions = ArrayList<Condition>()
    /**
     * Set by setInput from the selected table's columns; solve records it as M1 (0 when pure, 1
     * for a blend), and setInputRange reads it to pick the conversion.
     */
    private var isPure = true
    // The table's lowest and highest T (°C) or P (absolute MPa).
    private var minimum = Double.NaN
    private var maximum = Double.NaN

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        root = inflater.inflate(R.layout.home, container, false)
        loadControls()
        // The spinners may report a selection before onResume, and their listeners read these.
        loadPreferences()
        converter = ValueAndUnit3(requireContext())
        // Opened here and closed in onDestroyView, so each created view owns one readable
        // database, which loadRefrigerants and setInput query.
        database = DatabaseHelper(requireContext()).readableDatabase
        loadRefrigerants()

        // Each refrigerant selection reruns setInput, since the new table may switch between
        // temperature and pressure input and has its own bounds.
        SP1.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) { setInput() }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        SP2.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) { setInputRange() }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        // Toggling gauge pressure shifts the shown range by one atmosphere, so the range is
        // redrawn on each click.
        CB1.setOnClickListener { setInputRange() }
        B1.setOnClickListener { openMenu() }
        B2.setOnClickListener { solve() }
        HB1.setOnClickListener {
            var instructions = "1. " + resources.getString(R.string.i1) + "\n\n"
            instructions += "2. " + resources.getString(R.string.i2) + "\n\n"
            instructions += "3. " + resources.getString(R.string.i3)
            GF.getCustomDialog(requireContext(), resources.getString(R.string.instructions), instructions)
        }
        // Returns true only for the Done action, so the keyboard's other actions keep their
        // default handling.
        ET1.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) solve()
            actionId == EditorInfo.IME_ACTION_DONE
        }
        // A left swipe removes a past input from the history.
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // The position is read before the adapter's onSwiped, which may remove the item
                // and leave the holder without a valid position; notifyItemRemoved needs the old
                // index.
                val position = viewHolder.adapterPosition
                (recyclerView.adapter as ConditionsRecyclerAdapter).onSwiped(viewHolder, direction)
                recyclerView.adapter!!.notifyItemRemoved(position)
                saveHistory()
            }
        }).attachToRecyclerView(recyclerView)
        return root
    }

    override fun onResume() {
        super.onResume()
        // Preferences are reread on every resume, since other screens may have changed them while
        // this fragment was paused.
        loadPreferences()
        setOptionalControls()
        // indexOf gives -1 for a stored refrigerant that is not in the database, and maxOf turns
        // that into the first entry; with nothing stored, R22 is looked up.
        SP1.setSelection(maxOf(0, refrigerants.indexOf(spS.getString("refrigerant", "R22"))))
        // Also called directly, because selecting the position that is already selected fires no
        // listener, and the unit spinner must still follow the stored units.
        setInput()
        // Rebuilt on every resume, so an input saved by solve before opening a table is listed on
        // return, and a records count zeroed elsewhere takes effect.
        loadHistory()
        GF.set_Ad(adView, requireContext(), isPremium)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        database.close()
    }

    private fun loadControls() {
        B1 = root.findViewById(R.id.B1)
        B2 = root.findViewById(R.id.B2)
        HB1 = root.findViewById(R.id.HB1)
        SP1 = root.findViewById(R.id.SP1)
        SP2 = root.findViewById(R.id.SP2)
        ET1 = root.findViewById(R.id.ET1)
        CB1 = root.findViewById(R.id.CB1)
        TV1 = root.findViewById(R.id.TV1)
        TV2 = root.findViewById(R.id.TV2)
        historyTitle = root.findViewById(R.id.history)
        recyclerView = root.findViewById(R.id.RV1)
        adView = root.findViewById(R.id.adView)
    }

    private fun loadPreferences() {
        spS = requireActivity().getSharedPreferences("settings", Context.MODE_PRIVATE)
        spO = requireActivity().getSharedPreferences("options", Context.MODE_PRIVATE)
        eS = spS.edit()
        isPremium = spS.getBoolean("is_pro", false)
    }

    /**
     * Each control has its own Boolean in the "options" preferences and is shown when that Boolean
     * is missing. Hiding only sets GONE, so ET1's Done action still solves with the solve button
     * hidden.
     */
    private fun setOptionalControls() {
        HB1.visibility = if (spO.getBoolean("show_instructions", true)) View.VISIBLE else View.GONE
        B1.visibility = if (spO.getBoolean("show_menu_button", true)) View.VISIBLE else View.GONE
        B2.visibility = if (spO.getBoolean("show_solve_button", true)) View.VISIBLE else View.GONE
        TV2.visibility = if (spO.getBoolean("show_input_range", true)) View.VISIBLE else View.GONE
        val history = if (spO.getBoolean("show_history", true)) View.VISIBLE else View.GONE
        historyTitle.visibility = history
        recyclerView.visibility = history
    }

    /**
     * The database holds one table per refrigerant, named by its lowercased name.
     */
    private fun loadRefrigerants() {
        // Every table but android_metadata is a refrigerant, and ORDER BY name keeps the spinner
        // alphabetical. uppercase(Locale.ROOT) gives display names that setInput lowercases back
        // into table names.
        val cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name != 'android_metadata' ORDER BY name", null)
        while (cursor.moveToNext()) refrigerants.add(cursor.getString(0).uppercase(Locale.ROOT))
        cursor.close()
        val adapter = ArrayAdapter(requireContext(), R.layout.ownspinner, refrigerants)
        adapter.setDropDownViewResource(R.layout.own_radio_list)
        SP1.adapter = adapter
    }

    /**
     * A pure refrigerant's table has a column T and takes a temperature; a blend's has Tf and Tg
     * and takes a pressure, absolute or gauge.
     */
    private fun setInput() {
        // Locale.ROOT makes the mapping back to the table name independent of the device locale.
        val table = SP1.selectedItem.toString().lowercase(Locale.ROOT)
        var cursor = database.rawQuery("SELECT * FROM $table LIMIT 1", null)
        isPure = cursor.getColumnIndex("T") >= 0
        cursor.close()
        val column = if (isPure) "T" else "P"
        // The bounds come from the column the input uses: T in °C for pure refrigerants, P in MPa
        // for blends.
        cursor = database.rawQuery("SELECT MIN($column), MAX($column) FROM $table", null)
        cursor.moveToFirst()
        minimum = cursor.getDouble(0)
        maximum = cursor.getDouble(1)
        cursor.close()

        TV1.text = getString(if (isPure) R.string.saturation_temperature else R.string.saturation_pressure)
        CB1.visibility = if (isPure) View.GONE else View.VISIBLE
        val units = resources.getStringArray(if (isPure) R.array.TE_U else R.array.PR_U)
        val adapter = ArrayAdapter(requireContext(), R.layout.ownspinner, units)
        adapter.setDropDownViewResource(R.layout.own_radio_list)
        SP2.adapter = adapter
        val unit = if (isPure) spS.getString("temperature_unit", "°C") else spS.getString("pressure_unit", "MPa")
        // A stored unit missing from the new list (indexOf -1) falls back to the first unit.
        SP2.setSelection(maxOf(0, units.indexOf(unit)))
        // Called here too, so the range shows the new table's bounds even when SP2 keeps its
        // position and its listener stays silent.
        setInputRange()
    }

    private fun setInputRange() {
        val unit = SP2.selectedItem.toString()
        val format = DecimalFormat("0.###")
        // The bounds stay in °C or MPa and are converted only for display; in °F, a table from -40
        // to 60 °C shows as -40 to 140.
        val range = if (isPure) {
            listOf(converter.getTemperature(minimum, "°C", unit), converter.getTemperature(maximum, "°C", unit))
        } else {
            // A gauge reading is the absolute value minus one atmosphere in the chosen unit
            // (0.101325 MPa), so a blend table from about 0.1 to 2.5 MPa shows as -0.001 to 2.399
            // MPa g.
            val offset = if (CB1.isChecked) converter.getConversion(19, 1.0, "atm", unit) else 0.0
            listOf(converter.getConversion(19, minimum, "MPa", unit) - offset, converter.getConversion(19, maximum, "MPa", unit) - offset)
        }
        val shownUnit = if (!isPure && CB1.isChecked) "$unit g" else unit
        TV2.text = getString(R.string.input_range, format.format(range[0]), format.format(range[1]), shownUnit)
    }

    private fun loadHistory() {
        // take(records) caps the loaded list at the stored count, so a records value of zero
        // yields an empty history even while the conditions themselves stay stored.
        conditions = ArrayList(GF.loadConditionArray(spS, "conditions").take(spS.getInt("records", 0)))
        val adapter = ConditionsRecyclerAdapter(requireContext(), conditions)
        adapter.setOnConditionClickListener { condition -> open(condition) }
        recyclerView.adapter = adapter
    }

    private fun saveHistory() {
        // records is written together with the list, so that loadHistory's take matches the saved
        // size after a swipe or a new input.
        eS.putInt("records", conditions.size)
        GF.saveConditionArray(eS, "conditions", conditions)
    }

    private fun solve() {
        val value = ET1.text.toString()
        if (value.toDoubleOrNull() == null) {
            GF.setCustomToast(getString(R.string.empty_value), requireContext(), Toast.LENGTH_SHORT, 0, R.drawable.baseline_info_24)
            return
        }
        // The current time in milliseconds fills the first field. The raw text is kept rather than
        // the parsed number, and GP1 is false for pure refrigerants whatever the hidden box holds.
        val condition = Condition(System.currentTimeMillis().toString(), SP1.selectedItem.toString(), if (isPure) 0 else 1,
            value, SP2.selectedItem.toString(), !isPure && CB1.isChecked)
        conditions.add(0, condition)
        saveHistory()
        open(condition)
    }

    /**
     * Stores the refrigerant and its value in °C (M1 0) or absolute MPa (M1 1) as "vu1ov", and
     * the unit it was given in, then opens its table.
     */
    private fun open(condition: Condition) {
        val value = condition.V1.toDouble()
        val vu1ov = if (condition.M1 == 0) {
            converter.getTemperature(value, condition.U1, "°C")
        } else {
            // Gauge input becomes absolute by adding one atmosphere in the input unit before
            // converting to MPa: 5 bar g gives 5 + 1.01325 = 6.01325 bar, which is stored as
            // 0.601325.
            val absolute = if (condition.GP1) value + converter.getConversion(19, 1.0, "atm", condition.U1) else value
            converter.getConversion(19, absolute, condition.U1, "MPa")
        }
        eS.putString("refrigerant", condition.Refrigerant)
        eS.putString("vu1ov", vu1ov.toString())
        eS.putString(if (condition.M1 == 0) "temperature_unit" else "pressure_unit", condition.U1)
        // commit writes synchronously, so the preferences hold the new values before startActivity
        // runs.
        eS.commit()
        val table = if (condition.M1 == 0) Properties::class.java else PropertiesB::class.java
        startActivity(Intent(requireContext(), table))
    }

    private fun openMenu() {
        GF.bounceButtonB(B1)
        try {
            // A host activity without drawer_layout makes this call fail; the catch below then
            // leaves the press with only the bounce.
            requireActivity().findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(Gravity.LEFT)
        } catch (_: Exception) {}
    }
}
