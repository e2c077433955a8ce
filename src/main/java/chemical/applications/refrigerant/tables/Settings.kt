/*
 * Shows the app's settings screen as a fragment and keeps each control in step with two preference
 * files: "options" holds the display choices, and "settings" holds the premium flag and a record
 * count. onCreateView inflates the layout, looks up the controls and wires their listeners.
 * onResume then reads both files into fields and pushes those fields into the spinners, check
 * boxes, theme swatches and radio groups, so the editors and fields are only ready after the first
 * resume. Each user change is committed at once to "options" and mirrored in its field. Theme
 * color and style changes then call Theme.changeToTheme on the activity.
 */
package chemical.applications.refrigerant.tables

import android.app.Dialog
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
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.Toast
import android.content.Context
import android.content.SharedPreferences

import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.google.android.gms.ads.AdView

class Settings: Fragment() {

    private lateinit var resultModeSpinner: Spinner
    private lateinit var decimalsSpinner: Spinner
    private lateinit var menuButton: Button
    private lateinit var resetButton: Button
    private lateinit var decimalsLayout: LinearLayout
    lateinit var adView: AdView
    private lateinit var instructionsCheckBox: CheckBox
    private lateinit var historyCheckBox: CheckBox
    private lateinit var menuButtonCheckBox: CheckBox
    private lateinit var solveButtonCheckBox: CheckBox
    private lateinit var inputRangeCheckBox: CheckBox
    private lateinit var themeTable: TableLayout
    private lateinit var separatorGroup: RadioGroup
    private lateinit var themeStyleGroup: RadioGroup
    /**
     * Created anew in each loadPreferences call. Every setter below commits right after putting,
     * so each change is written before the next read.
     */
    private lateinit var optionsEditor: SharedPreferences.Editor
    private lateinit var settingsEditor: SharedPreferences.Editor

    /**
     * Read from "is_pro" in the "settings" file and false until onResume runs. It gates the reset,
     * the five check boxes and the theme colors; the two spinners and both radio groups are not
     * checked against it.
     */
    private var isPremium = false
    private var resultMode = 0
    /**
     * Set in onCreateView; loadControls dereferences it with !!, so it must only run after
     * inflation.
     */
    private var root: View? = null
    private var separator = 0
    private var showHistory = false
    private var showInstructions = false
    private lateinit var optionsPreferences: SharedPreferences
    private lateinit var settingsPreferences: SharedPreferences
    private var themeStyle = 0

    private val generalFunctions = GeneralFunctions()
    /**
     * A position in the decimals spinner rather than a count read here; the default 4 selects the
     * fifth entry of the array.
     */
    private var decimals = 4
    private var showMenuButton = true
    private var showSolveButton = true
    private var showInputRange = true
    /**
     * Must equal one of the tags built in setTL1 for any swatch to show as checked.
     */
    private var themeColor = "cherry"
    private var themeIcon = 1

    /**
     * Only wires listeners here. Values are filled in onResume, which is also where the editors
     * used by these listeners are created.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        root = inflater.inflate(R.layout.settings,container,false)

        loadControls()
        // The spinner also calls this once setS1 has set a new adapter and selection. That writes
        // the same value back, and it is what shows or hides the decimals row after each resume.
        resultModeSpinner.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {onSelectedItemSP1()}
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        decimalsSpinner.onItemSelectedListener = object: AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {onSelectedItemSP2()}
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        instructionsCheckBox.setOnClickListener { clickCB1() }
        historyCheckBox.setOnClickListener { clickCB2() }
        menuButtonCheckBox.setOnClickListener { clickCB3() }
        solveButtonCheckBox.setOnClickListener { clickCB4() }
        inputRangeCheckBox.setOnClickListener { clickCB5() }
        menuButton.setOnClickListener { openMenu() }
        resetButton.setOnClickListener { restoreSettings() }
        return root
    }

    /**
     * loadPreferences must come first because every set call reads the fields it fills. Running
     * this on each resume rereads both files whenever the screen returns.
     */
    override fun onResume() {
        super.onResume()
        loadPreferences()
        setS1()
        setS2()
        setCB1()
        setCB2()
        setCB3()
        setCB4()
        setCB5()
        setTL1()
        setRG1()
        setRG2()
        setB1()
        // Called last so it sees the isPremium value just read.
        generalFunctions.set_Ad(adView,requireContext(),isPremium)
    }

    private fun loadControls() {
        resultModeSpinner = root!!.findViewById(R.id.result_m)
        decimalsSpinner = root!!.findViewById(R.id.result_d)
        menuButton = root!!.findViewById(R.id.B1)
        resetButton = root!!.findViewById(R.id.B2)
        decimalsLayout = root!!.findViewById(R.id.layout_decimals)
        adView = root!!.findViewById(R.id.adView)
        instructionsCheckBox = root!!.findViewById(R.id.CB1)
        historyCheckBox = root!!.findViewById(R.id.CB2)
        menuButtonCheckBox = root!!.findViewById(R.id.CB3)
        solveButtonCheckBox = root!!.findViewById(R.id.CB4)
        inputRangeCheckBox = root!!.findViewById(R.id.CB5)
        themeTable = root!!.findViewById(R.id.TL1)
        separatorGroup = root!!.findViewById(R.id.RG1)
        themeStyleGroup = root!!.findViewById(R.id.RG2)
    }

    /**
     * When a key is absent, the defaults are result mode 0, decimals 4, separator 0, theme
     * "cherry", style 0, icon 1, and true for all five show flags. After a reset clears "options",
     * these defaults are what the screen shows.
     */
    private fun loadPreferences() {
        settingsPreferences = requireActivity().getSharedPreferences("settings",Context.MODE_PRIVATE)
        optionsPreferences = requireActivity().getSharedPreferences("options",Context.MODE_PRIVATE)
        optionsEditor = optionsPreferences.edit()
        settingsEditor = settingsPreferences.edit()
        isPremium = settingsPreferences.getBoolean("is_pro",false)
        resultMode = optionsPreferences.getInt("result_mode",0)
        decimals = optionsPreferences.getInt("decimals",4)
        separator = optionsPreferences.getInt("separator_mode",0)
        showHistory = optionsPreferences.getBoolean("show_history",true)
        showInstructions = optionsPreferences.getBoolean("show_instructions",true)
        showMenuButton = optionsPreferences.getBoolean("show_menu_button",true)
        showSolveButton = optionsPreferences.getBoolean("show_solve_button",true)
        showInputRange = optionsPreferences.getBoolean("show_input_range",true)
        themeColor = optionsPreferences.getString("theme_color","cherry").toString()
        themeStyle = optionsPreferences.getInt("theme_style",0)
        themeIcon = optionsPreferences.getInt("theme_icon",1)
    }

    /**
     * Non-premium users only get the toast. Premium users get a confirmation dialog in which Reset
     * clears every key in "options". Only when the clear_history box is ticked does it also set
     * "records" in "settings" to 0, so "is_pro" is left as it was.
     */
    private fun restoreSettings() {
        generalFunctions.bounceButtonB(resetButton)
        if (!isPremium) {
            val message = getString(R.string.feature_disable)
            generalFunctions.setCustomToast(message,requireContext(),Toast.LENGTH_LONG,0,R.drawable.baseline_info_24)
            return
        }
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.reset)
        val window = dialog.window
        if (window != null) {
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        val reset = dialog.findViewById<Button>(R.id.reset)!!
        val cancel = dialog.findViewById<Button>(R.id.cancel)!!
        val chB = dialog.findViewById<CheckBox>(R.id.clear_history)!!
        chB.visibility = View.VISIBLE
        reset.setOnClickListener {
            // Cleared before loadPreferences so the fields fall back to its defaults. The set
            // calls then repaint every control, and changeToTheme is called with the default theme
            // color stored.
            optionsEditor.clear()
            optionsEditor.commit()
            if (chB.isChecked) {
                settingsEditor.putInt("records",0)
                settingsEditor.commit()
            }
            loadPreferences()
            setS1()
            setS2()
            setCB1()
            setCB2()
            setCB3()
            setCB4()
            setCB5()
            setTL1()
            setRG1()
            setRG2()
            setB1()
            Theme.changeToTheme(requireActivity())
            dialog.dismiss()
        }
        cancel.setOnClickListener { dialog.dismiss() }
        dialog.show()
    }

    private fun setS1() {
        // The stored result_mode is used directly as the spinner position, so the order of
        // R.array.display_result fixes what each saved value means.
        val adapter = ArrayAdapter.createFromResource(requireContext(),R.array.display_result,R.layout.ownspinner)
        adapter.setDropDownViewResource(R.layout.own_radio_list)
        resultModeSpinner.adapter = adapter
        resultModeSpinner.setSelection(resultMode)
    }

    private fun setS2() {
        // Likewise, the stored decimals value is a position in R.array.decimals_result.
        val adapter = ArrayAdapter.createFromResource(requireContext(),R.array.decimals_result,R.layout.ownspinner)
        adapter.setDropDownViewResource(R.layout.own_radio_list)
        decimalsSpinner.adapter = adapter
        decimalsSpinner.setSelection(decimals)
    }

    private fun onSelectedItemSP1() {
        // Stores the position index, not the item text.
        optionsEditor.putInt("result_mode",resultModeSpinner.selectedItemPosition)
        optionsEditor.commit()
        resultMode = resultModeSpinner.selectedItemPosition
        // The decimals choice only applies to the first result mode
        if (resultMode == 0) {
            decimalsLayout.visibility = View.VISIBLE
        } else {
            decimalsLayout.visibility = View.GONE
        }
    }

    private fun onSelectedItemSP2() {
        optionsEditor.putInt("decimals",decimalsSpinner.selectedItemPosition)
        optionsEditor.commit()
        decimals = decimalsSpinner.selectedItemPosition
    }

    private fun setCB1() {
        instructionsCheckBox.isChecked = showInstructions
    }

    private fun setCB2() {
        historyCheckBox.isChecked = showHistory
    }

    private fun setCB3() {
        menuButtonCheckBox.isChecked = showMenuButton
    }

    private fun setCB4() {
        solveButtonCheckBox.isChecked = showSolveButton
    }

    private fun setCB5() {
        inputRangeCheckBox.isChecked = showInputRange
    }

    /**
     * For non-premium users the click's toggle is undone: the box, the stored key and the field
     * are all set back to true, so the option stays on. With premium, the new checked state is
     * stored and mirrored in the field.
     */
    private fun clickCB1() {
        if (!isPremium) {
            instructionsCheckBox.isChecked = true
            optionsEditor.putBoolean("show_instructions",true)
            optionsEditor.commit()
            showInstructions = true
            val message = getString(R.string.feature_disable)
            generalFunctions.setCustomToast(message,requireContext(),Toast.LENGTH_LONG,0,R.drawable.baseline_info_24)
            return
        }
        optionsEditor.putBoolean("show_instructions",instructionsCheckBox.isChecked)
        optionsEditor.commit()
        showInstructions = instructionsCheckBox.isChecked
    }

    /**
     * Same premium gate as clickCB1, applied to "show_history".
     */
    private fun clickCB2() {
        if (!isPremium) {
            historyCheckBox.isChecked = true
            optionsEditor.putBoolean("show_history",true)
            optionsEditor.commit()
            showHistory = true
            val message = getString(R.string.feature_disable)
            generalFunctions.setCustomToast(message,requireContext(),Toast.LENGTH_LONG,0,R.drawable.baseline_info_24)
            return
        }
        optionsEditor.putBoolean("show_history",historyCheckBox.isChecked)
        optionsEditor.commit()
        showHistory = historyCheckBox.isChecked
    }

    /**
     * Same premium gate as clickCB1, applied to "show_menu_button".
     */
    private fun clickCB3() {
        if (!isPremium) {
            menuButtonCheckBox.isChecked = true
            optionsEditor.putBoolean("show_menu_button",true)
            optionsEditor.commit()
            showMenuButton = true
            val message = getString(R.string.feature_disable)
            generalFunctions.setCustomToast(message,requireContext(),Toast.LENGTH_LONG,0,R.drawable.baseline_info_24)
            return
        }
        optionsEditor.putBoolean("show_menu_button",menuButtonCheckBox.isChecked)
        optionsEditor.commit()
        showMenuButton = menuButtonCheckBox.isChecked
        // Hides or shows the menu button on this screen at once, without waiting for a resume.
        setB1()
    }

    /**
     * Same premium gate as clickCB1, applied to "show_solve_button".
     */
    private fun clickCB4() {
        if (!isPremium) {
            solveButtonCheckBox.isChecked = true
            optionsEditor.putBoolean("show_solve_button",true)
            optionsEditor.commit()
            showSolveButton = true
            val message = getString(R.string.feature_disable)
            generalFunctions.setCustomToast(message,requireContext(),Toast.LENGTH_LONG,0,R.drawable.baseline_info_24)
            return
        }
        optionsEditor.putBoolean("show_solve_button",solveButtonCheckBox.isChecked)
        optionsEditor.commit()
        showSolveButton = solveButtonCheckBox.isChecked
    }

    /**
     * Same premium gate as clickCB1, applied to "show_input_range".
     */
    private fun clickCB5() {
        if (!isPremium) {
            inputRangeCheckBox.isChecked = true
            optionsEditor.putBoolean("show_input_range",true)
            optionsEditor.commit()
            showInputRange = true
            val message = getString(R.string.feature_disable)
            generalFunctions.setCustomToast(message,requireContext(),Toast.LENGTH_LONG,0,R.drawable.baseline_info_24)
            return
        }
        optionsEditor.putBoolean("show_input_range",inputRangeCheckBox.isChecked)
        optionsEditor.commit()
        showInputRange = inputRangeCheckBox.isChecked
    }

    /**
     * Any exception from the drawer lookup or openDrawer is swallowed, leaving only the bounce.
     */
    private fun openMenu() {
        generalFunctions.bounceButtonB(menuButton)
        try {
            val drawer: DrawerLayout = requireActivity().findViewById(R.id.drawer_layout)
            drawer.openDrawer(Gravity.LEFT)
        } catch (e: Exception) {}
    }

    // Builds the 20 theme color buttons, five per table row
    private fun setTL1() {
        // Each name becomes the button's tag and the value stored under "theme_color", so it must
        // be a name that Theme.getTheme accepts. Order fixes placement: index i goes to row i/5,
        // so "cerulean" at 13 lands in row 2. themeTable therefore needs four TableRow children.
        // setTL1 runs on every resume and after a reset, so the rows are emptied before filling.
        for (r in 0 until themeTable.childCount) (themeTable.getChildAt(r) as TableRow).removeAllViews()
        val arrayId = arrayOf("purple","sky magenta","pink","cherry","red","olivine","yellow","orange","coral","brown","green","aqua green","mint","cerulean","cian","gray","gray blue","glaucous","deep blue","blue")
        for (i in 0 until 20) {
            // Each swatch gets the theme for its own name, so the wrapper's theme draws the
            // radio_button_a vector in that theme's colors.
            val themeToSet = Theme.getTheme(requireContext(), arrayId[i])
            val row_index = i/5
            val row = themeTable.getChildAt(row_index) as TableRow
            val liveColor = RadioButton(requireContext())
            val contextThemeWrapper = ContextThemeWrapper(requireContext(), themeToSet)
            liveColor.background = VectorDrawableCompat.create(resources,R.drawable.radio_button_a,contextThemeWrapper.theme)
            liveColor.tag = arrayId[i]
            // getDimension already returns pixels and COMPLEX_UNIT_PX leaves the value unchanged,
            // so this only truncates; for example, 96.6 becomes 96.
            val sizeIDpx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,resources.getDimension(R.dimen.color_control),resources.displayMetrics).toInt()
            val params = TableRow.LayoutParams(sizeIDpx,sizeIDpx)
            val sizePDpx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX,resources.getDimension(R.dimen.separation_B),resources.displayMetrics).toInt()
            params.setMargins(sizePDpx,0,sizePDpx,0)
            liveColor.layoutParams = params
            // With the button drawable removed, the colored background alone forms the swatch.
            liveColor.buttonDrawable = null
            row.addView(liveColor)
            // The swatches sit in plain TableRows, not a RadioGroup. Only this check marks the
            // current color, and nothing unchecks the other swatches when one is clicked.
            if (themeColor == liveColor.tag) {
                liveColor.isChecked = true
            }
            liveColor.setOnClickListener {
                generalFunctions.bounceButtonC(liveColor)
                // Clicking the current color does nothing further. A non-premium click on another
                // swatch unchecks it again, because the click itself had checked it.
                if (liveColor.tag == themeColor) {
                    return@setOnClickListener
                }
                if (!isPremium) {
                    val message = getString(R.string.feature_disable)
                    generalFunctions.setCustomToast(message,requireContext(),Toast.LENGTH_LONG,0,R.drawable.baseline_info_24)
                    liveColor.isChecked = false
                    return@setOnClickListener
                }
                // The name is committed to "options" before changeToTheme is called.
                themeColor = liveColor.tag.toString()
                optionsEditor.putString("theme_color",liveColor.tag.toString())
                optionsEditor.commit()
                Theme.changeToTheme(requireActivity())
            }
        }
    }

    /**
     * Child index i is what gets stored as "separator_mode", so the order of RG1's children
     * defines what each value means. Listeners are set again on every call, replacing the previous
     * ones.
     */
    private fun setRG1() {
        for (i in 0 until separatorGroup.childCount) {
            val radio = separatorGroup.getChildAt(i) as RadioButton
            radio.setOnClickListener {
                separator = i
                optionsEditor.putInt("separator_mode", i)
                optionsEditor.commit()
            }
        }
        // The stored separator must be a valid child index; getChildAt returns null otherwise, and
        // the cast to RadioButton then fails.
        val radio = separatorGroup.getChildAt(separator) as RadioButton
        radio.isChecked = true
    }

    /**
     * The stored "theme_style" likewise indexes RG2's children and must be in range for the cast
     * to succeed.
     */
    private fun setRG2() {
        val radio = themeStyleGroup.getChildAt(themeStyle) as RadioButton
        radio.isChecked = true
        for (i in 0 until themeStyleGroup.childCount) {
            val radio = themeStyleGroup.getChildAt(i) as RadioButton
            // A click on a different style commits its index and calls changeToTheme without
            // updating themeStyle here. The field is reread from "options" by loadPreferences on
            // the next resume.
            radio.setOnClickListener {
                if (i == themeStyle) {
                    return@setOnClickListener
                }
                optionsEditor.putInt("theme_style", i)
                optionsEditor.commit()
                Theme.changeToTheme(requireActivity())
            }
            if (radio.isChecked) {
                radio.background.alpha = 255
            } else {
                radio.background.alpha = 255
            }
        }
    }

    /**
     * Called from onResume, after a reset and from clickCB3, so the button tracks showMenuButton
     * on each of those paths.
     */
    private fun setB1() {
        if (showMenuButton) {
            menuButton.visibility = View.VISIBLE
        } else {
            menuButton.visibility = View.GONE
        }
    }
}
