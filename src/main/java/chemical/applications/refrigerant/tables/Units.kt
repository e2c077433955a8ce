/*
 * Shows a fragment where the user picks a physical property from a spinner and ticks which of that
 * property's units are enabled, storing the choice in the "units" preferences. onCreateView
 * inflates the layout, loads the unit arrays and wires listeners, while onResume reloads the
 * preferences and rebuilds the spinner and checkbox list each time the fragment returns. Choosing
 * a property saves it and redraws the checkbox rows in LL1 from the matching unit array. Ticking a
 * box, the long-press check-all dialog and the reset dialog all write the "units" file, and each
 * of them works only when the "is_pro" setting is true.
 */
package chemical.applications.refrigerant.tables

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.google.android.gms.ads.AdView

/**
 * Every lateinit view and preference field is set by loadControls or loadPreferences, so any
 * method reading them must run after onCreateView and onResume have filled them.
 */
class Units : Fragment() {

    private lateinit var SP1: Spinner
    private lateinit var LL1: LinearLayout
    private lateinit var B1: Button
    private lateinit var HB1: Button
    private lateinit var B2: Button
    private lateinit var spO: SharedPreferences
    private lateinit var spU: SharedPreferences
    private lateinit var spS: SharedPreferences
    /**
     * Editor for the "units" file. It is rebuilt on each loadPreferences call, so it always
     * belongs to the current spU.
     */
    private lateinit var eU: SharedPreferences.Editor
    private lateinit var CA: Button
    private lateinit var RE: Button
    private lateinit var adView: AdView
    private lateinit var DI: Dialog
    lateinit var root: View
    private lateinit var TE_U: Array<String>
    private lateinit var PR_U: Array<String>
    private lateinit var DN_U: Array<String>
    private lateinit var SV_U: Array<String>
    private lateinit var ET_U: Array<String>
    private lateinit var EP_U: Array<String>
    private lateinit var VE_U: Array<String>
    private lateinit var DV_U: Array<String>
    private lateinit var TC_U: Array<String>
    private lateinit var ST_U: Array<String>

    private val GF = GeneralFunctions()

    /**
     * Text of the selected property as it appears in R.array.properties. It is matched against
     * that array by value, not by index.
     */
    private var property = ""
    private var isPremium = false
    private var showInstructions = true
    private var showMenuButton = true

    /**
     * The unit arrays are read here once per view. setUnit later makes one checkbox row for each
     * string in them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        root = inflater.inflate(R.layout.units, container, false)
        TE_U = resources.getStringArray(R.array.TE_U)
        PR_U = resources.getStringArray(R.array.PR_U)
        DN_U = resources.getStringArray(R.array.DN_U)
        SV_U = resources.getStringArray(R.array.SV_U)
        ET_U = resources.getStringArray(R.array.ET_U)
        EP_U = resources.getStringArray(R.array.EP_U)
        VE_U = resources.getStringArray(R.array.VE_U)
        DV_U = resources.getStringArray(R.array.DV_U)
        TC_U = resources.getStringArray(R.array.TC_U)
        ST_U = resources.getStringArray(R.array.ST_U)

        loadControls()

        SP1.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                onSelectedItemSP1()
            }
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }

        B1.setOnClickListener{openMenu()}

        B2.setOnClickListener{restoreSettings()}

        HB1.setOnClickListener{GF.getCustomDialog(requireContext(),resources.getString(R.string.instructions),resources.getString(R.string.i8))}

        return root
    }

    /**
     * The order matters. loadPreferences must fill property, isPremium and the visibility flags
     * before the three setters read them, and setSP1 runs before setUnits so the spinner and the
     * list show the same property.
     */
    override fun onResume() {
        super.onResume()

        loadPreferences()
        setOptionalControls()
        setSP1()
        setUnits()
        GF.set_Ad(adView,requireContext(),isPremium)
    }

    private fun loadControls()
    {
        LL1 = root.findViewById(R.id.LL1)
        B1 = root.findViewById(R.id.B1)
        B2 = root.findViewById(R.id.B2)
        SP1 = root.findViewById(R.id.SP1)
        HB1 = root.findViewById(R.id.HB1)
        adView = root.findViewById(R.id.adView)
    }

    private fun loadPreferences()
    {
        spU = requireActivity().getSharedPreferences("units", Context.MODE_PRIVATE)
        spS = requireActivity().getSharedPreferences("settings", Context.MODE_PRIVATE)
        spO = requireActivity().getSharedPreferences("options", Context.MODE_PRIVATE)
        eU = spU.edit()

        property = spU.getString("property","")!!
        isPremium = spS.getBoolean("is_pro",false)
        showInstructions = spO.getBoolean("show_instructions",true)
        showMenuButton = spO.getBoolean("show_menu_button",true)
    }

    /**
     * Each property is mapped to its unit array, and some properties share one. For example,
     * properties[1] and properties[2] both list PR_U, and properties[6] and [7] both list EP_U. If
     * the stored property matches no listed entry, including properties[8] or the empty string,
     * LL1 is left empty.
     */
    private fun setUnits()
    {
        val properties = resources.getStringArray(R.array.properties)

        // Old rows are removed first, so switching property replaces the list instead of appending
        // to it.
        LL1.removeAllViews()

        if(property == properties[0]) {setUnit(TE_U)}
        else if(property == properties[1]) {setUnit(PR_U)}
        else if(property == properties[2]) {setUnit(PR_U)}
        else if(property == properties[3]) {setUnit(DN_U)}
        else if(property == properties[4]) {setUnit(SV_U)}
        else if(property == properties[5]) {setUnit(ET_U)}
        else if(property == properties[6]) {setUnit(EP_U)}
        else if(property == properties[7]) {setUnit(EP_U)}
        else if(property == properties[9]) {setUnit(VE_U)}
        else if(property == properties[10]) {setUnit(DV_U)}
        else if(property == properties[11]) {setUnit(TC_U)}
        else if(property == properties[12]) {setUnit(ST_U)}
    }

    private fun setOptionalControls()
    {
        if(showInstructions) HB1.visibility = View.VISIBLE
        else HB1.visibility = View.GONE

        if(showMenuButton) B1.visibility = View.VISIBLE ; else B1.visibility = View.GONE
    }

    /**
     * A new adapter is built on every resume. The spinner is then pointed at the stored property
     * by looking up its position by text in the same resource array.
     */
    private fun setSP1()
    {
        val properties = resources.getStringArray(R.array.properties)

        val adapter = ArrayAdapter.createFromResource(requireContext(),R.array.properties,R.layout.ownspinner)
        adapter.setDropDownViewResource(R.layout.own_radio_list)
        SP1.adapter = adapter
        SP1.setSelection(properties.indexOf(property))
    }

    /**
     * The selected text is committed synchronously before the list is rebuilt. Any later read of
     * the "units" file then sees the new property.
     */
    private fun onSelectedItemSP1()
    {
        property = SP1.selectedItem.toString()
        eU.putString("property",property)
        eU.commit()

        setUnits()
    }

    /**
     * Makes one checkbox row per unit string, with its checked state taken from spU. Long-pressing
     * any row opens the check-all dialog.
     */
    private fun setUnit(units:Array<String>)
    {
        for(unit in units)
        {
            var checkbox = Checkbox(requireContext(),null,Theme.getActiveTheme(requireContext()))
            checkbox.context.setTheme(Theme.getActiveTheme(requireContext()))
            // Each unit's box is kept under the unit's own text in the "units" preferences, where
            // ValueAndUnit3's unit menu reads it. saveUnit writes the same key.
            checkbox.setCB(unit,spU.getBoolean(unit,GF.defaultUnit(unit)))

            checkbox.setCustomObjectListener(object : Checkbox.MyListener {
                override fun onCheckedUpdated(value: Boolean) {onCLickCB(checkbox)}
                override fun onLongClick() {checkAll()}
            })

            // With COMPLEX_UNIT_PX, applyDimension returns its input unchanged, so the height is
            // just the pixel size of control_height. For example, 48.7 pixels becomes 48 after
            // toInt.
            val height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.control_height), resources.displayMetrics).toInt()
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height)
            checkbox.layoutParams = params
            LL1.addView(checkbox)
        }
    }

    /**
     * Non-premium users only get a toast. Premium users get a confirmation dialog whose reset
     * button wipes the file and redraws from defaults.
     */
    private fun restoreSettings()
    {
        if(!isPremium)
        {
            GF.setCustomToast(getString(R.string.feature_disable), requireContext(),Toast.LENGTH_LONG,0,R.drawable.baseline_info_24)
            return
        }

        DI = Dialog(requireContext())
        DI.requestWindowFeature(Window.FEATURE_NO_TITLE)
        DI.setCancelable(true)
        DI.setContentView(R.layout.reset)
        DI.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        RE = DI.findViewById(R.id.reset)
        CA = DI.findViewById(R.id.cancel)


        RE.setOnClickListener{ //reset

            // This clears the "units" file: the selected property falls back to "" and every
            // unit's box to its default when reloaded.
            eU.clear()
            eU.commit()

            // After the wipe, the fields, spinner and list are reloaded in the same order as
            // onResume so they reflect the cleared file.
            loadPreferences()
            setSP1()
            setUnits()

            DI.dismiss()
        }

        CA.setOnClickListener{DI.dismiss()}

        DI.show()

    }

    /**
     * Runs after the row reports a changed checked state. Without premium, CB is toggled once more
     * to undo that change and nothing is saved. With premium, the row's new state is stored under
     * its unit text.
     */
    private fun onCLickCB(checkbox:Checkbox)
    {
        if(!isPremium) {

            checkbox.CB!!.toggle()
            GF.setCustomToast(getString(R.string.feature_disable), requireContext(),Toast.LENGTH_LONG,0,R.drawable.baseline_info_24)
            return
        }

        saveUnit(checkbox.property,checkbox.CB!!.isChecked)
    }

    /**
     * Sets every row shown in LL1 to one state and saves each one. Only the units of the current
     * property are affected, not the other properties' entries in the file.
     */
    private fun checkUnit(check:Boolean)
    {
        if(!isPremium)
        {
            GF.setCustomToast(getString(R.string.feature_disable), requireContext(),Toast.LENGTH_LONG,0, R.drawable.baseline_info_24)
            return
        }

        // The cast holds only while setUnit is the sole source of LL1's children. Every row is
        // saved under its unit's own text.
        for(i in 0 until LL1.childCount)
        {
            val checkbox = LL1.getChildAt(i) as Checkbox
            checkbox.CB!!.isChecked = check

            saveUnit(checkbox.property,check)
        }
    }

    /**
     * A fresh editor is used here instead of eU, and commit writes to disk synchronously before
     * returning.
     */
    private fun saveUnit(unit:String,check:Boolean)
    {
        val editor = spU.edit()
        editor.putBoolean(unit,check)
        editor.commit()
    }

    /**
     * Builds a dialog with one clickable text row per entry in R.array.check_properties.
     */
    private fun checkAll()
    {
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.menu_units)
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val LL = dialog.findViewById<LinearLayout>(R.id.list)
        val properties = resources.getStringArray(R.array.check_properties)

        for(element in properties)
        {
            val textView = TextView(getContext())
            val outValue = TypedValue()

            textView.text = element
            textView.gravity = Gravity.CENTER_VERTICAL
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.text_normal_size))
            // The text color is applied only when the theme defines normalFont. Otherwise the
            // TextView keeps its default color.
            if (requireContext().theme.resolveAttribute(R.attr.normalFont, outValue, true))
                textView.setTextColor(outValue.data)
            val wrapper: Context = ContextThemeWrapper(getContext(), Theme.getActiveTheme(requireContext()))
            textView.background = VectorDrawableCompat.create(requireContext().resources,R.drawable.gray_textview,wrapper.theme)

            // Like the checkbox height, these PX conversions just yield the pixel sizes of
            // control_height and margin_A. They set the row's minimum height and side padding.
            val widthTV = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.control_height), resources.displayMetrics).toInt()
            val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
            val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.margin_A), resources.displayMetrics).toInt()

            textView.minHeight = widthTV
            textView.setPadding(padding,0,padding,0)
            textView.layoutParams = params

            textView.setOnClickListener{

                // The action is chosen by the clicked row's position in the dialog list: the first
                // row checks all units and the second unchecks them. Any other row only closes the
                // dialog.
                when(LL.indexOfChild(textView)){
                    0 -> checkUnit(true)
                    1 -> checkUnit(false)
                }

                dialog.dismiss()}

            LL.addView(textView)
        }

        dialog.show()
    }

    /**
     * The activity is asked for a DrawerLayout with id drawer_layout. Any exception, such as when
     * no such view exists, is swallowed, so the button then just bounces without opening anything.
     */
    private fun openMenu()
    {
        GF.bounceButtonB(B1)
        try
        {
        val drawer = requireActivity().findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(Gravity.LEFT) }
        catch (e:Exception){}
    }
}
