/*
 * Shows two values converted from inputunit to outputunit, and optionally their absolute
 * difference, beside a tappable unit box in a custom LinearLayout. Most conversions use a pair of
 * string-array resources: a unit list, and a factor list read as a flattened square matrix.
 * Temperatures use fixed formulas, and pressure can switch between gauge and absolute. The
 * constructor (from XML attributes), setVAU and the unit dialog each run updatedUnit, getFactors,
 * getOutputValue1, getOutputValue2, getOutputValue3 and setOutputValues in that order, because
 * each step reads fields the step before it wrote. A registered MyListener is told of every
 * recomputed value, unit change and gauge switch.
 */
package chemical.applications.refrigerant.tables

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.SharedPreferences
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.abs

/**
 * Holds the conversion state (measure, units, gauge flags, two inputs, three outputs) together
 * with the views that show it. Methods exchange values through these shared fields rather than
 * through parameters, so the order of calls matters. measure picks the table: 6 passes values
 * through and hides the unit box, 19 adds gauge handling, 22 converts by formula, and 2 and 3 use
 * a factor of 1.
 */
class ValueAndUnit3 : LinearLayout {
    /**
     * Receives the update callbacks. It stays null until setCustomObjectListener is called, and
     * every call site uses ?., so an unset listener simply means nobody is notified.
     */
    private var listenerVAU: MyListener? = null

    private val CM_F: Array<String> = resources.getStringArray(R.array.CM_F)
    private val DN_F: Array<String> = resources.getStringArray(R.array.DN_F)
    private val DF_F: Array<String> = resources.getStringArray(R.array.DF_F)
    private val DV_F: Array<String> = resources.getStringArray(R.array.DV_F)
    private val EN_F: Array<String> = resources.getStringArray(R.array.EN_F)
    private val EF_F: Array<String> = resources.getStringArray(R.array.EF_F)
    private val ET_F: Array<String> = resources.getStringArray(R.array.ET_F)
    private val EP_F: Array<String> = resources.getStringArray(R.array.EP_F)
    private val FO_F: Array<String> = resources.getStringArray(R.array.FO_F)
    private val KV_F: Array<String> = resources.getStringArray(R.array.KV_F)
    private val LE_F: Array<String> = resources.getStringArray(R.array.LE_F)
    private val PE_F: Array<String> = resources.getStringArray(R.array.PE_F)
    private val PR_F: Array<String> = resources.getStringArray(R.array.PR_F)
    private val ST_F: Array<String> = resources.getStringArray(R.array.ST_F)
    private val SV_F: Array<String> = resources.getStringArray(R.array.SV_F)
    private val TC_F: Array<String> = resources.getStringArray(R.array.TC_F)
    private val TX_F: Array<String> = resources.getStringArray(R.array.TX_F)
    private val TI_F: Array<String> = resources.getStringArray(R.array.TI_F)
    private val VE_F: Array<String> = resources.getStringArray(R.array.VE_F)
    /**
     * The nullable tables are dereferenced with !! in setUnitsMenu and getFactors and used as they
     * are in getConversion, so each must stay non-null while its measure is in use.
     */
    private var AR_F: Array<String>? = resources.getStringArray(R.array.AR_F)
    private var AC_F: Array<String>? = null
    private var MA_F: Array<String>? = resources.getStringArray(R.array.MA_F)
    private var MF_F: Array<String>? = resources.getStringArray(R.array.MF_F)
    private var PO_F: Array<String>? = resources.getStringArray(R.array.PO_F)
    private var VO_F: Array<String>? = resources.getStringArray(R.array.VO_F)
    private var VF_F: Array<String>? = resources.getStringArray(R.array.VF_F)
    private val SH_F: Array<String> = resources.getStringArray(R.array.SH_F)

    //Available units
    private val CM_U: Array<String> = resources.getStringArray(R.array.CM_U)
    private val DN_U: Array<String> = resources.getStringArray(R.array.DN_U)
    private val DF_U: Array<String> = resources.getStringArray(R.array.DF_U)
    private val DV_U: Array<String> = resources.getStringArray(R.array.DV_U)
    private val EN_U: Array<String> = resources.getStringArray(R.array.EN_U)
    private val EF_U: Array<String> = resources.getStringArray(R.array.EF_U)
    private val ET_U: Array<String> = resources.getStringArray(R.array.ET_U)
    private val EP_U: Array<String> = resources.getStringArray(R.array.EP_U)
    private val FO_U: Array<String> = resources.getStringArray(R.array.FO_U)
    private val KV_U: Array<String> = resources.getStringArray(R.array.KV_U)
    private val LE_U: Array<String> = resources.getStringArray(R.array.LE_U)
    private val PE_U: Array<String> = resources.getStringArray(R.array.PE_U)
    private val PR_U: Array<String> = resources.getStringArray(R.array.PR_U)
    private val ST_U: Array<String> = resources.getStringArray(R.array.ST_U)
    private val SV_U: Array<String> = resources.getStringArray(R.array.SV_U)
    private val TE_U: Array<String> = resources.getStringArray(R.array.TE_U)
    private val TC_U: Array<String> = resources.getStringArray(R.array.TC_U)
    private val TX_U: Array<String> = resources.getStringArray(R.array.TX_U)
    private val TI_U: Array<String> = resources.getStringArray(R.array.TI_U)
    private val VE_U: Array<String> = resources.getStringArray(R.array.VE_U)
    private var AR_U: Array<String>? = resources.getStringArray(R.array.AR_U)
    private var AC_U: Array<String>? = null
    private var MA_U: Array<String>? = resources.getStringArray(R.array.MA_U)
    private var MF_U: Array<String>? = resources.getStringArray(R.array.MF_U)
    private var PO_U: Array<String>? = resources.getStringArray(R.array.PO_U)
    private var VO_U: Array<String>? = resources.getStringArray(R.array.VO_U)
    private var VF_U: Array<String>? = resources.getStringArray(R.array.VF_U)
    private val SH_U: Array<String> = resources.getStringArray(R.array.SH_U)
    /**
     * GeneralFunctions instance used here for setCustomToast calls and for the defaultUnit
     * fallback that the units menu reads.
     */
    val GF = GeneralFunctions()

    //Variables for the library
    var measure = 0

    /**
     * Unit strings must match entries of the current measure's _U array exactly, because lookups
     * compare with ==. For measure 22 they must match the literals in getTemperature. Both start
     * as "cm²" until XML attributes or setVAU override them.
     */
    var inputunit: String = "cm\u00B2"
    var outputunit: String = "cm\u00B2"
    var resultMode = 0 //0: decimal or scientific, 1: plain decimal
    /**
     * Inputs start as NaN, so a freshly inflated view shows placeholders until setVAU supplies
     * values.
     */
    private var inputvalue1: Double = Double.NaN
    private var outputvalue1: Double = Double.NaN
    private var inputvalue2: Double = Double.NaN
    private var outputvalue2: Double = Double.NaN
    /**
     * Holds whatever was last passed to getOutputValue3, which callers feed with the absolute
     * difference of the first two outputs.
     */
    private var outputvalue3: Double = Double.NaN
    /**
     * Multiplier from inputunit to outputunit, written only by getFactors and getFactor. It
     * becomes NaN after a failed lookup, which makes both outputs NaN rather than reusing an older
     * factor.
     */
    private var factor: Double = Double.NaN
    /**
     * Number of digits after the decimal point in resultMode 0. It is also the threshold at which
     * small values switch to scientific form.
     */
    var decimals: Int = 2
    /**
     * Only ever compared with "". Any other value, including null, turns on the third value and
     * its label.
     */
    private var deltaLabel: String? = null
    /**
     * When true, the whole unit is shown on one line. When false, updatedUnit splits it at "/"
     * into an upper part and a lower part.
     */
    private var isLineal = true
    /**
     * Declared nullable but always assigned a non-null Boolean, which the constructor relies on
     * when it unwraps it with !!.
     */
    private var isSelected: Boolean? = false
    /**
     * Checked in two places (the click listener and setUnitsMenu), and also decides whether the
     * unit box gets its gray background.
     */
    private var isMenuEnabled = true
    var isInputGaugePressure: Boolean = false //! Defines if input pressure is gage or absolute
    /**
     * Output side of the gauge/absolute choice. Only measure 19 converts between the two, but
     * copyByMenu appends " g" whenever this flag is true.
     */
    var isOutputGaugePressure: Boolean = false
    /**
     * Shows the absolute/gauge radio group in the unit dialog, and only when measure is also 19.
     */
    var isMenuPressureEnabled: Boolean = false
    var separatorMode: Int = 0 //0: Phone, 1:English, 2:German
    /**
     * While true, setOutputValues shows a lock icon instead of numbers, and neither the unit
     * dialog nor the copy dialog opens. Change it through showBlocked so the views are redrawn.
     */
    var isBlocked: Boolean = false
    private var myClipboard: ClipboardManager? = null
    private var myClip: ClipData? = null


    var isLoaded: Boolean = false


    /**
     * Preferences file "units". Each key is a unit string, and its boolean decides whether that
     * unit is listed in the unit dialog.
     */
    private lateinit var spU: SharedPreferences
    private lateinit var eU: SharedPreferences.Editor
    /**
     * Assigned only when attributes are passed to the constructor, and recycled before the
     * constructor returns, so it must not be read afterwards.
     */
    lateinit var sa: TypedArray

    //Layouts Vars
    private lateinit var outputValueView1: TextView
    private lateinit var outputValueView2: TextView
    private lateinit var outputValueView3: TextView
    private lateinit var liquidView: TextView
    private lateinit var gasView: TextView
    private lateinit var deltaLabelView: TextView
    private lateinit var unitContainer: LinearLayout
    private lateinit var unitUpView: TextView
    private lateinit var unitDownView: TextView
    private lateinit var unitArrowView: ImageView
    private lateinit var rootLayout: LinearLayout


    /**
     * Builds the view in a fixed order: inflate the layout, read attributes, look up child views,
     * format the layout, compute the values, and only then attach listeners. Every formatting call
     * needs the views found here, so the findViewById block must stay before them.
     */
    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Attaches the inflated layout to this view (attachToRoot is true), which is why
        // findViewById below is called on the view itself.
        LayoutInflater.from(context).inflate(R.layout.value_and_unit_3, this, true)

        // Without attributes (plain construction in code), every field keeps its declared default
        // and deltaLabel stays null.
        if (attrs != null) {
            sa = context.obtainStyledAttributes(attrs, R.styleable.ValueAndUnit3, 0, 0)
            spU = context.getSharedPreferences("units", Context.MODE_PRIVATE)
            eU = spU.edit()

            //Get values from the xml
            measure = sa.getInt(R.styleable.ValueAndUnit3_VAU3Measure, 0)
            inputunit = sa.getString(R.styleable.ValueAndUnit3_VAU3InputUnit) ?: inputunit
            outputunit = sa.getString(R.styleable.ValueAndUnit3_VAU3OutputUnit) ?: outputunit
            resultMode = sa.getInt(R.styleable.ValueAndUnit3_VAU3ResultMode, 0)
            // The XML default for decimals is 0, unlike the field default of 2 that applies when
            // no attributes are given.
            decimals = sa.getInt(R.styleable.ValueAndUnit3_VAU3Decimals, 0)
            deltaLabel = sa.getString(R.styleable.ValueAndUnit3_VAU3DeltaLabel) ?: ""
            isSelected = sa.getBoolean(R.styleable.ValueAndUnit3_VAU3Selected, false)
            isInputGaugePressure =
                sa.getBoolean(R.styleable.ValueAndUnit3_VAU3InputGauge, false)
            isOutputGaugePressure =
                sa.getBoolean(R.styleable.ValueAndUnit3_VAU3OutputGauge, false)
            isMenuEnabled =
                sa.getBoolean(R.styleable.ValueAndUnit3_VAU3MenuEnabled, true)
            isMenuPressureEnabled =
                sa.getBoolean(R.styleable.ValueAndUnit3_VAU3MenuPressureEnabled, false)
            isLineal = sa.getBoolean(R.styleable.ValueAndUnit3_VAU3Lineal, true)
            separatorMode = sa.getInt(R.styleable.ValueAndUnit3_VAU3Separator, 0)
            isBlocked = sa.getBoolean(R.styleable.ValueAndUnit3_VAU3Blocked, false)
            // Returns the TypedArray to the system, so every attribute must be read before this
            // line.
            sa.recycle()
        }

        //Get values from menu
        spU = context.getSharedPreferences("units", Context.MODE_PRIVATE)
        eU = spU.edit()

        //Views
        outputValueView1 = findViewById(R.id.v1)
        outputValueView2 = findViewById(R.id.v2)
        outputValueView3 = findViewById(R.id.v3)
        liquidView = findViewById(R.id.liquid)
        gasView = findViewById(R.id.gas)
        deltaLabelView = findViewById(R.id.Δ)
        unitContainer = findViewById(R.id.unit)
        unitUpView = findViewById(R.id.unit_up)
        unitDownView = findViewById(R.id.unit_down)
        unitArrowView = findViewById(R.id.IV1)
        rootLayout = findViewById(R.id.linear_layout)

        //Format layout
        setLinealMode()
        setDimensionless()
        setEnabledMenu()
        showSelected(isSelected!!)
        // Runs after setLinealMode so that, in split mode, the lower unit part and the arrow are
        // shown or hidden again to fit the actual unit.
        updatedUnit()
        // Must come before the output computations, because they multiply by factor.
        getFactors()
        // At construction the inputs are still NaN, so both outputs come out NaN, and no listener
        // has been registered yet.
        getOutputValue1()
        getOutputValue2()

        // The difference is computed here and passed in. With NaN outputs it is NaN as well and
        // shows as the placeholder.
        if (deltaLabel != "") {
            outputValueView3.visibility = VISIBLE
            deltaLabelView.visibility = VISIBLE
            deltaLabelView.text = deltaLabel
            getOutputValue3(abs(outputvalue1 - outputvalue2))
        } else {
            outputValueView3.visibility = GONE
            deltaLabelView.visibility = GONE
        }

        // Draws the texts last, once all three outputs are set.
        setOutputValues()

        // Short taps on the values only forward to the listener; the view itself does nothing else
        // with them.
        outputValueView1.setOnClickListener {
            listenerVAU?.onClickValue1()
        }

        outputValueView2.setOnClickListener {
            listenerVAU?.onClickValue2()
        }

        outputValueView3.setOnClickListener {
            listenerVAU?.onClickValue3()
        }

        // The isMenuEnabled check is repeated here because setVAU can change the flag after this
        // listener is attached.
        unitContainer.setOnClickListener {
            if (isMenuEnabled) {
                setUnitsMenu()
            }
        }

        // Long press listeners to copy data if needed
        outputValueView1.setOnLongClickListener {
            // Returning true consumes the long press, so the short-tap listener does not also
            // fire.
            copyByMenu(1)
            true
        }

        outputValueView2.setOnLongClickListener {
            copyByMenu(2)
            true
        }

        outputValueView3.setOnLongClickListener {
            copyByMenu(3)
            true
        }

    }

    /**
     * Drops the reference, so later updates notify nobody.
     */
    fun clearCustomObjectListener() {
        listenerVAU = null
    }

    /**
     * Replaces any earlier listener. Passing null has the same effect as
     * clearCustomObjectListener.
     */
    fun setCustomObjectListener(listener: MyListener?) {
        this.listenerVAU = listener
    }

    /**
     * Callbacks fired from the computation methods and dialogs. The three value callbacks fire on
     * every recompute, even when the value is unchanged or NaN, so implementations must tolerate
     * repeats.
     */
    interface MyListener {
        fun onOutputValue1Updated(value: Double)
        fun onOutputValue2Updated(value: Double)
        fun onUnitUpdated(unit: String)
        fun onOutputValue3Updated(value: Double)
        fun onGaugePressureUpdated(value: Boolean)
        fun onClickValue1()
        fun onClickValue2()
        fun onClickValue3()
    }

    //Functions for the library
    private fun setLinealMode() {
        // Only sets the initial visibility of the lower unit row. In split mode, updatedUnit later
        // decides it per unit.
        if (isLineal) {
            unitDownView.visibility = GONE
            unitArrowView.visibility = GONE
        } else {
            unitDownView.visibility = VISIBLE
            unitArrowView.visibility = VISIBLE
        }
    }

    private fun setDimensionless() {
        // With COMPLEX_UNIT_PX, applyDimension returns the pixel size unchanged, so this is simply
        // the dimension resource truncated to an int.
        val paddingLR: Int = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.textview_padding),
            resources.displayMetrics
        ).toInt()
        // Measure 6 has no unit, so the unit box is hidden and the values get right padding
        // instead of sitting against it.
        if (measure == 6) {
            unitContainer.visibility = GONE
            outputValueView1.setPadding(paddingLR, 0, paddingLR, 0)
            outputValueView2.setPadding(paddingLR, 0, paddingLR, 0)
            outputValueView3.setPadding(paddingLR, 0, paddingLR, 0)
        } else {
            unitContainer.visibility = VISIBLE
            outputValueView1.setPadding(paddingLR, 0, 0, 0)
            outputValueView2.setPadding(paddingLR, 0, 0, 0)
            outputValueView3.setPadding(paddingLR, 0, 0, 0)
        }
    }



    /**
     * The gray background marks the unit box as tappable. Removing it when the menu is off leaves
     * no visual cue.
     */
    private fun setEnabledMenu() {
        if (isMenuEnabled) {
            val contextThemeWrapper: Context =
                ContextThemeWrapper(getContext(), getContext().getTheme())
            val mDrawable = VectorDrawableCompat.create(
                resources,
                R.drawable.gray_textview, contextThemeWrapper.getTheme()
            )
            unitContainer.background = mDrawable
        } else {
            unitContainer.background = null
        }
    }

    /**
     * Maps measure to its unit list. Measures with no branch here, such as 2, 3 and 6, open
     * nothing when tapped.
     */
    private fun setUnitsMenu() {
        if (!isMenuEnabled) {
            return  // Exit if the menu is not enabled
        }
        // Proceed with the normal flow if the menu is enabled
        when (measure) {
            0 -> setUnitsMenu(AR_U!!)
            1 -> setUnitsMenu(CM_U)
            4 -> setUnitsMenu(DN_U)
            5 -> setUnitsMenu(DF_U)
            7 -> setUnitsMenu(DV_U)
            8 -> setUnitsMenu(EN_U)
            9 -> setUnitsMenu(EF_U)
            10 -> setUnitsMenu(ET_U)
            11 -> setUnitsMenu(EP_U)
            12 -> setUnitsMenu(FO_U)
            13 -> setUnitsMenu(KV_U)
            14 -> setUnitsMenu(LE_U)
            15 -> setUnitsMenu(MA_U!!)
            16 -> setUnitsMenu(MF_U!!)
            17 -> setUnitsMenu(PE_U)
            18 -> setUnitsMenu(PO_U!!)
            19 -> setUnitsMenu(PR_U)
            20 -> setUnitsMenu(SV_U)
            21 -> setUnitsMenu(ST_U)
            22 -> setUnitsMenu(TE_U)
            23 -> setUnitsMenu(TC_U)
            24 -> setUnitsMenu(TX_U)
            25 -> setUnitsMenu(TI_U)
            26 -> setUnitsMenu(VE_U)
            27 -> setUnitsMenu(VO_U!!)
            28 -> setUnitsMenu(VF_U!!)
            29 -> setUnitsMenu(SH_U)
        }
    }

    /**
     * Builds a one-off dialog listing the units enabled in preferences, marks the current output
     * unit, and for pressure optionally adds the absolute/gauge choice. Choosing a unit row
     * changes outputunit, recomputes everything and closes the dialog. The radio buttons also
     * recompute but leave the dialog open.
     */
    private fun setUnitsMenu(units: Array<String>) {
        /**
         * Configurate the menu based on the input units of the class
         * @param units array containing the units for the desired measure
         */
        if (!isBlocked) {
            // A new Dialog is built on every tap; nothing is kept between openings.
            val dialog = Dialog(getContext())

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(true)
            dialog.setContentView(R.layout.menu_units)

            // Check if the window is not null before calling setBackgroundDrawable
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val list = dialog.findViewById<LinearLayout>(R.id.list)
            val sc = dialog.findViewById<ScrollView>(R.id.scroll)
            val rg = dialog.findViewById<RadioGroup>(R.id.pressure)

            // The radio group changes only isOutputGaugePressure; the input side stays as
            // configured.
            if (isMenuPressureEnabled && measure == 19) {
                rg.visibility = VISIBLE
                // Child 0 acts as the absolute option and child 1 as the gauge option, so the
                // layout must keep that order.
                val btn0 = rg.getChildAt(0) as RadioButton
                val btn1 = rg.getChildAt(1) as RadioButton

                // Configurar el estado inicial de los botones
                if (isOutputGaugePressure) {
                    btn1.isChecked = true  // Seleccionar manométrica si así lo indica
                } else {
                    btn0.isChecked = true  // De lo contrario, seleccionar absoluta por defecto
                }

// Listener para el botón de presión absoluta
                btn0.setOnClickListener {
                    // Switching to absolute is always allowed. It repeats the full recompute so
                    // the label loses its -g suffix and the values are converted against the new
                    // flag.
                    isOutputGaugePressure = false // Cambiar a presión absoluta
                    updatedUnit()
                    getFactors()
                    getOutputValue1()
                    getOutputValue2()
                    if (deltaLabel != "") {
                        getOutputValue3(Math.abs(outputvalue1 - outputvalue2))
                    }
                    setOutputValues()
                    listenerVAU?.onGaugePressureUpdated(false)
                }

                btn1.setOnClickListener {
                    val sh = getContext().getSharedPreferences("settings", Context.MODE_PRIVATE)
                    // Gauge output needs "is_pro" in the "settings" preferences. The value
                    // defaults to false, so without it the tap is refused.
                    if (sh.getBoolean("is_pro", false)) {
                        isOutputGaugePressure = true
                        updatedUnit()
                        getFactors()
                        getOutputValue1()
                        getOutputValue2()
                        if (deltaLabel != "") {
                            getOutputValue3(Math.abs(outputvalue1 - outputvalue2))
                        }
                        setOutputValues()
                        listenerVAU?.onGaugePressureUpdated(true)
                    } else {
                        GF.setCustomToast(
                            getContext().getString(R.string.feature_disable),
                            getContext(), Toast.LENGTH_LONG, 0, R.drawable.baseline_info_24
                        )
                        // Restores the absolute check, because the tap has already checked the
                        // gauge button by the time this listener runs.
                        btn0.isChecked = true
                        btn1.isChecked = false
                    }
                }
            }

            // Only units whose preference is true are listed. The same string serves as the
            // preference key and as the displayed text.
            for (i in units.indices) {
                // When the key was never saved, GF.defaultUnit for that unit supplies the fallback
                // value.
                if (spU.getBoolean(units[i], GF.defaultUnit(units[i]))) {
                    val tv1 = TextView(getContext())
                    val tv: TypedValue = TypedValue()
                    tv1.text = units[i]
                    tv1.gravity = Gravity.CENTER
                    tv1.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        resources.getDimension(R.dimen.text_normal_size)
                    )
                    // Text color comes from the normalFont theme attribute. If it does not
                    // resolve, the row keeps its default color.
                    if (getContext().getTheme()
                            .resolveAttribute(R.attr.normalFont, tv, true)
                    ) tv1.setTextColor(
                        tv.data
                    )

                    // The row background is inflated against the theme from Theme.getActiveTheme,
                    // not against the context's own theme as in setEnabledMenu.
                    val contextThemeWrapper: Context =
                        ContextThemeWrapper(
                            getContext(),
                            Theme.getActiveTheme(getContext())
                        )
                    val mDrawable = VectorDrawableCompat.create(
                        getContext().getResources(),
                        R.drawable.gray_textview, contextThemeWrapper.getTheme()
                    )
                    tv1.background = mDrawable

                    // Fixed row height taken from control_height; like the other dimensions, it is
                    // the resource pixel size truncated to an int.
                    val control_height: Int = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(
                            R.dimen.control_height
                        ), getResources().getDisplayMetrics()
                    )
                        .toInt()
                    val params = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        control_height
                    )
                    val marginA: Int = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(
                            R.dimen.margin_A
                        ), getResources().getDisplayMetrics()
                    )
                        .toInt()
                    tv1.setPadding(marginA, 0, marginA, 0)
                    tv1.layoutParams = params
                    // Marks the current output unit; the scroll loop below looks for this
                    // activated row. If outputunit is not among the listed units, nothing is
                    // marked and the list is not scrolled.
                    if ((outputunit == units[i])
                    ) {
                        tv1.isActivated = true
                    }
                    // Each click handler keeps its own row's index, so it picks its own unit.
                    tv1.setOnClickListener {
                        // Sets only the output unit. inputunit is untouched, so the new factor
                        // converts from the configured input unit to this one.
                        outputunit = units[i]
                        updatedUnit()
                        getFactors()
                        getOutputValue1()
                        getOutputValue2()
                        if (deltaLabel != "") {
                            getOutputValue3(Math.abs(outputvalue1 - outputvalue2))
                        }
                        setOutputValues()
                        // Notifies after the recompute, so the listener's value callbacks have
                        // already fired with the new numbers.
                        listenerVAU?.onUnitUpdated(units[i])
                        dialog.dismiss()
                    }
                    list.addView(tv1)
                }
            }
            // Scrolls the list so the activated row is visible when the dialog opens.
            for (i in 0..<list.childCount) {
                val tv = list.getChildAt(i) as TextView
                if (tv.isActivated()) {
                    try {
                        // The scroll is deferred with post rather than done now, because the rows
                        // have not been laid out yet and their Y would not reflect their final
                        // place.
                        sc.post(object : Runnable {
                            override fun run() {
                                sc.scrollTo(0, tv.getY().toInt())
                            }
                        })
                    } catch (e: Exception) {
                    }
                }
            }
            dialog.show()
        }
    }

    /**
     * Opens a dialog of copy options for value v (1, 2 or 3) and copies the chosen text to the
     * clipboard. The position of the tapped row decides the format: 0 is formatted, 1 is the raw
     * Double text, 2 is formatted plus unit, and 3 is raw plus unit. Nothing opens while the view
     * is blocked.
     */
    private fun copyByMenu(v: Int) {
        if (!isBlocked) {
            val dialog = Dialog(getContext())

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(true)
            dialog.setContentView(R.layout.menu_units)

            // Check if the window is not null before calling setBackgroundDrawable
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val list = dialog.findViewById<LinearLayout>(R.id.list)

            for (options in resources.getStringArray(R.array.copy)) {
                val tv1 = TextView(getContext()) // Create TextView dynamically

                val tv = TypedValue()

                tv1.text = options
                tv1.gravity = Gravity.CENTER_VERTICAL

                tv1.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    resources.getDimension(R.dimen.text_normal_size)
                )
                if (getContext().getTheme().resolveAttribute(R.attr.normalFont, tv, true)) {
                    tv1.setTextColor(tv.data)
                }

                val contextThemeWrapper: Context =
                    ContextThemeWrapper(getContext(), Theme.getActiveTheme(getContext()))

                tv1.background = VectorDrawableCompat.create(
                    getContext().getResources(),
                    R.drawable.gray_textview, contextThemeWrapper.getTheme()
                )

                val control_height: Int = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(
                        R.dimen.control_height
                    ), getResources().displayMetrics
                ).toInt()

                val params = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                val marginA: Int = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimension(R.dimen.margin_A),
                    getResources().displayMetrics
                ).toInt()
                // Uses minHeight with WRAP_CONTENT instead of a fixed height, so long option texts
                // can grow the row.
                tv1.minHeight = control_height
                tv1.setPadding(marginA, 0, marginA, 0)
                tv1.layoutParams = params

                tv1.setOnClickListener(OnClickListener {
                    // The position is read at click time. It equals the index in R.array.copy
                    // because rows are added in array order.
                    val pos = list.indexOfChild(tv1)
                    var s: String = ""
                    // The suffix depends only on isOutputGaugePressure, not on measure.
                    val g = if (isOutputGaugePressure) " g" else ""
                    when (pos) {
                        // Formatted as on screen. For example, outputvalue1 = 1234.5 with decimals
                        // 2, resultMode 0 and separatorMode 1 copies "1,234.50".
                        0 -> when (v) {
                            1 -> s = formatValue(
                                outputvalue1,
                                resultMode,
                                decimals,
                                separatorMode
                            ).toString()

                            2 -> s = formatValue(
                                outputvalue2,
                                resultMode,
                                decimals,
                                separatorMode
                            ).toString()

                            3 -> s = formatValue(
                                outputvalue3,
                                resultMode,
                                decimals,
                                separatorMode
                            ).toString()
                        }

                        // Kotlin's Double text with no rounding or grouping: 1234.5 gives "1234.5"
                        // and NaN gives "NaN".
                        1 -> when (v) {
                            1 -> s = outputvalue1.toString()
                            2 -> s = outputvalue2.toString()
                            3 -> s = outputvalue3.toString()
                        }

                        // For example, 1234.5 with resultMode 0, decimals 2, separatorMode 2 and
                        // gauge output copies "1.234,50", a space, outputunit, then " g".
                        2 -> when (v) {
                            1 -> s = formatValue(
                                outputvalue1,
                                resultMode,
                                decimals,
                                separatorMode
                            ) + " " + outputunit + g
                            2 -> s = formatValue(
                                outputvalue2,
                                resultMode,
                                decimals,
                                separatorMode
                            ) + " " + outputunit + g
                            3 -> s = formatValue(
                                outputvalue3,
                                resultMode,
                                decimals,
                                separatorMode
                            ) + " " + outputunit + g
                        }

                        // Any other position leaves s empty, and that empty string is still
                        // copied.
                        3 -> when (v) {
                            1 -> s = outputvalue1.toString() + " " + outputunit + g
                            2 -> s = outputvalue2.toString() + " " + outputunit + g
                            3 -> s = outputvalue3.toString() + " " + outputunit + g
                        }
                    }
                    // Both the clipboard service and the clip are stored in fields and overwritten
                    // on every copy.
                    myClipboard = getContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                    myClip = ClipData.newPlainText("text", s)
                    myClipboard?.setPrimaryClip(myClip!!)

                    // The toast shows the localized copied_value label followed by the copied
                    // text.
                    val message: String =
                        resources.getString(R.string.copied_value) + ": \n" + s

                    GF.setCustomToast(
                        message,
                        getContext(), Toast.LENGTH_SHORT, 0, R.drawable.baseline_assignment_24
                    )
                    dialog.dismiss()
                })

                list.addView(tv1)
            }

            dialog.show()
        }
    }

    /**
     * Writes the unit label from outputunit, never from inputunit. For measure 19 with gauge
     * output, "-g" goes after the first part. In split mode, "kJ/kg/K" shows "kJ" above and "kg/K"
     * below; "W/m" shows "W" above and "m" below.
     */
    fun updatedUnit() {
        val unit = outputunit
        if (isLineal) {
            val uu = if (measure == 19 && isOutputGaugePressure) "$unit-g" else unit
            unitUpView.text = uu
        } else {
            val units = unit.split("/").toTypedArray()
            var uu = units[0]
            if (measure == 19 && isOutputGaugePressure) uu += "-g"

            // A unit without "/" hides the lower part and the arrow. A unit with more than two "/"
            // matches no branch, so the views keep whatever they showed before.
            if (units.size == 1) {
                unitUpView.text = uu
                unitDownView.visibility = GONE
                unitArrowView.visibility = GONE
            } else if (units.size == 2) {
                unitUpView.text = uu
                unitDownView.text = units[1]
                unitDownView.visibility = VISIBLE
                unitArrowView.visibility = VISIBLE
            } else if (units.size == 3) {
                unitUpView.text = uu
                unitDownView.text = units[1] + "/" + units[2]
                unitDownView.visibility = VISIBLE
                unitArrowView.visibility = VISIBLE
            }
        }
    }

    /**
     * Sets factor for the current measure, from inputunit to outputunit. Measures 2, 3 and 6 use
     * 1.0. Measure 22 and any measure without a branch leave factor unchanged; for 22,
     * getOutputValue1/2 use getTemperature instead.
     */
    fun getFactors() {
        val iu = inputunit
        val ou = outputunit
        when (measure) {
            0 -> getFactor(iu, ou, AR_U!!, AR_F!!)
            1 -> getFactor(iu, ou, CM_U, CM_F)
            2 -> factor = 1.0
            3 -> factor = 1.0
            4 -> getFactor(iu, ou, DN_U, DN_F)
            5 -> getFactor(iu, ou, DF_U, DF_F)
            6 -> factor = 1.0
            7 -> getFactor(iu, ou, DV_U, DV_F)
            8 -> getFactor(iu, ou, EN_U, EN_F)
            9 -> getFactor(iu, ou, EF_U, EF_F)
            10 -> getFactor(iu, ou, ET_U, ET_F)
            11 -> getFactor(iu, ou, EP_U, EP_F)
            12 -> getFactor(iu, ou, FO_U, FO_F)
            13 -> getFactor(iu, ou, KV_U, KV_F)
            14 -> getFactor(iu, ou, LE_U, LE_F)
            15 -> getFactor(iu, ou, MA_U!!, MA_F!!)
            16 -> getFactor(iu, ou, MF_U!!, MF_F!!)
            17 -> getFactor(iu, ou, PE_U, PE_F)
            18 -> getFactor(iu, ou, PO_U!!, PO_F!!)
            19 -> getFactor(iu, ou, PR_U, PR_F)
            20 -> getFactor(iu, ou, SV_U, SV_F)
            21 -> getFactor(iu, ou, ST_U, ST_F)
            23 -> getFactor(iu, ou, TC_U, TC_F)
            24 -> getFactor(iu, ou, TX_U, TX_F)
            25 -> getFactor(iu, ou, TI_U, TI_F)
            26 -> getFactor(iu, ou, VE_U, VE_F)
            27 -> getFactor(iu, ou, VO_U!!, VO_F!!)
            28 -> getFactor(iu, ou, VF_U!!, VF_F!!)
            29 -> getFactor(iu, ou, SH_U, SH_F)
        }
    }

    /**
     * Finds the indices of iu and ou in units and reads factors[row * n + col], where currentIndex
     * ends as n = units.size. With units [a, b, c], iu = b (index 1) and ou = c (index 2) read
     * factors[1*3+2] = factors[5]. Identical units read the diagonal entry.
     */
    private fun getFactor(
        iu: String,
        ou: String,
        units: Array<String>,
        factors: Array<String>
    ) {
        val le = units.size
        var i = 0
        var ii: Int? = null
        var oo: Int? = null
        var currentIndex = 0
        // If a unit string appears twice, the last match wins. If iu or ou is absent, its index
        // stays null and the !! below throws; the catch then sets factor to NaN, so no value from
        // an earlier pair of units is shown.
        while (i < le) {
            if (iu == units[i]) ii = currentIndex
            if (ou == units[i]) oo = currentIndex
            i++
            currentIndex++
        }
        try {
            factor = factors[ii!! * currentIndex + oo!!].toDouble()
        } catch (e: Exception) {
            factor = Double.NaN
            // Builds a key of measure, input unit and output unit joined by underscores, such as
            // "19_a_b" for measure 19 and units a and b.
            sendFactorError("" + measure + "_" + iu + "_" + ou)
        }
    }

    /**
     * Converts inputvalue1 into outputvalue1 and notifies the listener. Cases are checked in
     * order: a NaN input gives NaN, measure 6 copies, 22 uses getTemperature, 19 adjusts for gauge
     * versus absolute, and everything else multiplies by factor, which getFactors must have set
     * first.
     */
    fun getOutputValue1() {
        if (inputvalue1.isNaN()) outputvalue1 =
            Double.NaN
        else if (measure == 6) outputvalue1 = inputvalue1
        else if (measure == 22) outputvalue1 = getTemperature(inputvalue1, inputunit, outputunit)
        else if (measure == 19) {
            // Same reference on both sides, so it is a plain factor conversion.
            if (isInputGaugePressure == isOutputGaugePressure) {
                outputvalue1 = inputvalue1 * factor
            } else if (isInputGaugePressure) {
                // Gauge in, absolute out: one atmosphere, expressed in the input unit via
                // getConversion, is added before scaling. With input in kPa and 101.325 kPa per
                // atm, 50 kPa gauge becomes 151.325 kPa absolute, then times factor. The pressure
                // table must contain "atm", or getConversion throws.
                outputvalue1 =
                    (inputvalue1 + getConversion(
                        19,
                        1.0,
                        "atm",
                        inputunit
                    )) * factor
            } else {
                // Absolute in, gauge out: one atmosphere in the input unit is subtracted instead,
                // so 151.325 kPa absolute becomes 50 kPa gauge before scaling.
                outputvalue1 =
                    (inputvalue1 - getConversion(
                        19,
                        1.0,
                        "atm",
                        inputunit
                    )) * factor
            }
        } else outputvalue1 = inputvalue1 * factor
        // Fires even when the value is NaN or unchanged.
        listenerVAU?.onOutputValue1Updated(outputvalue1)
    }

    /**
     * Applies the same rules as getOutputValue1 to inputvalue2 and outputvalue2; keep the two
     * methods in step when changing either.
     */
    fun getOutputValue2() {
        if (inputvalue2.isNaN()) outputvalue2 =
            Double.NaN
        else if (measure == 6) outputvalue2 = inputvalue2
        else if (measure == 22) outputvalue2 = getTemperature(inputvalue2, inputunit, outputunit)
        else if (measure == 19) {
            if (isInputGaugePressure == isOutputGaugePressure) {
                outputvalue2 = inputvalue2 * factor
            } else if (isInputGaugePressure) {
                outputvalue2 =
                    (inputvalue2 + getConversion(
                        19,
                        1.0,
                        "atm",
                        inputunit
                    )) * factor
            } else {
                outputvalue2 =
                    (inputvalue2 - getConversion(
                        19,
                        1.0,
                        "atm",
                        inputunit
                    )) * factor
            }
        } else outputvalue2 = inputvalue2 * factor
        listenerVAU?.onOutputValue2Updated(outputvalue2)
    }

    /**
     * Stores the given value as outputvalue3 without conversion and notifies. Callers pass
     * abs(outputvalue1 - outputvalue2), already in the output unit: outputs 10 and 4 give 6, and a
     * NaN on either side gives NaN.
     */
    fun getOutputValue3(v: Double) {
        if (v.isNaN()) outputvalue3 =
            Double.NaN
        else outputvalue3 =
            v
        listenerVAU?.onOutputValue3Updated(outputvalue3)
    }

    /**
     * Converts temperature between eight scales using fixed formulas, since offsets rule out a
     * single multiplier. The outer when picks the input unit and the inner one the output unit; an
     * unknown unit on either side returns NaN. For example, 100 °C to °F is 32 + 100*1.8 = 212,
     * and 300 K to °F is 300*1.8 - 459.67 = 80.33.
     */
    fun getTemperature(
        input: Double?,
        iu: String?,
        ou: String?
    ): Double {
        // Null units return NaN before any lookup.
        if ((iu == null || ou == null)) return Double.NaN
        when (iu) {
            "\u00B0C" -> when (ou) {
                "\u00B0C" -> return input!!
                "K" -> return 273.15 + input!!
                "\u00B0F" -> return 32 + input!! * 1.8
                "\u00B0R" -> return (input!! + 273.15) * 1.8
                "\u00B0R\u00E9" -> return (input!! * 0.8)
                "\u00B0De" -> return ((100 - input!!) * 1.5)
                "\u00B0R\u00F8" -> return (input!! * 0.525 + 7.5)
                "\u00B0N" -> return (input!! * 0.33)
                else -> return Double.NaN
            }

            "K" -> when (ou) {
                "\u00B0C" -> return input!! - 273.15
                "K" -> return input!!
                "\u00B0F" -> return input!! * 1.8 - 459.67
                "\u00B0R" -> return input!! * 1.8
                "\u00B0R\u00E9" -> return (input!! - 273.15) * 0.8
                "\u00B0De" -> return ((373.15 - input!!) * 1.5)
                "\u00B0R\u00F8" -> return ((input!! - 273.15) * 0.525 + 7.5)
                "\u00B0N" -> return ((input!! - 273.15) * 0.33)
                else -> return Double.NaN
            }

            "\u00B0F" -> when (ou) {
                "\u00B0C" -> return (input!! - 32) * 0.5555555555555556
                "K" -> return (input!! + 459.67) * 0.5555555555555556
                "\u00B0F" -> return input!!
                "\u00B0R" -> return (459.67 + input!!)
                "\u00B0R\u00E9" -> return (input!! - 32) * 0.4444444444444444
                "\u00B0De" -> return ((212 - input!!) * 0.8333333333333334)
                "\u00B0R\u00F8" -> return ((input!! - 32) * 0.2916666666666667 + 7.5)
                "\u00B0N" -> return ((input!! - 32) * 0.18333333333333332)
                else -> return Double.NaN
            }

            "\u00B0R\u00E9" -> when (ou) {
                "\u00B0C" -> return (input!! * 1.25)
                "K" -> return (273.15 + input!! * 1.25)
                "\u00B0F" -> return (32 + input!! * 2.25)
                "\u00B0R" -> return (491.67 + input!! * 2.25)
                "\u00B0R\u00E9" -> return input!!
                "\u00B0De" -> return ((80 - input!!) * 15 / 8)
                "\u00B0R\u00F8" -> return (input!! * 21 / 32 + 7.5)
                "\u00B0N" -> return (input!! * 0.4125)
                else -> return Double.NaN
            }

            "\u00B0R" -> when (ou) {
                "K" -> return input!! * 0.5555555555555556
                "\u00B0C" -> return (input!! - 491.67) * 0.5555555555555556
                "\u00B0F" -> return (input!! - 459.67)
                "\u00B0R\u00E9" -> return (input!! - 491.67) * 0.4444444444444444
                "\u00B0R" -> return input!!
                "\u00B0De" -> return ((671.67 - input!!) * 0.8333333333333334)
                "\u00B0R\u00F8" -> return ((input!! - 491.67) * 0.2916666666666667 + 7.5)
                "\u00B0N" -> return ((input!! - 491.67) * 0.18333333333333332)
                else -> return Double.NaN
            }

            "\u00B0De" -> when (ou) {
                "\u00B0C" -> return 100 - input!! * 0.6666666666666666
                "K" -> return 373.15 - input!! * 0.6666666666666666
                "\u00B0F" -> return 212 - input!! * 1.2
                "\u00B0R" -> return (671.67 - input!! * 1.2)
                "\u00B0R\u00E9" -> return 80 - input!! * 0.5333333333333333
                "\u00B0De" -> return input!!
                "\u00B0R\u00F8" -> return 60 - input!! * 0.35
                "\u00B0N" -> return 33 - input!! * 0.22
                else -> return Double.NaN
            }

            "\u00B0R\u00F8" -> when (ou) {
                "\u00B0C" -> return (input!! - 7.5) * 1.9047619047619047
                "K" -> return 273.15 + (input!! - 7.5) * 1.9047619047619047
                "\u00B0F" -> return 32 + (input!! - 7.5) * 3.4285714285714284
                "\u00B0R" -> return (491.67 + (input!! - 7.5) * 3.4285714285714284)
                "\u00B0R\u00E9" -> return (input!! - 7.5) * 1.5238095238095237
                "\u00B0De" -> return ((60 - input!!) * 2.857142857142857)
                "\u00B0R\u00F8" -> return input!!
                "\u00B0N" -> return (input!! - 7.5) * 0.6285714285714286
                else -> return Double.NaN
            }

            "\u00B0N" -> when (ou) {
                "\u00B0C" -> return (input!! * 3.0303030303030303)
                "K" -> return (273.15 + input!! * 3.0303030303030303)
                "\u00B0F" -> return (32 + input!! * 5.454545454545454)
                "\u00B0R" -> return (491.67 + input!! * 5.454545454545454)
                "\u00B0R\u00E9" -> return (input!! * 2.4242424242424243)
                "\u00B0De" -> return ((33 - input!!) * 4.545454545454546)
                "\u00B0N" -> return input!!
                "\u00B0R\u00F8" -> return (input!! * 1.5909090909090908 + 7.5)
                else -> return Double.NaN
            }
        }
        // Reached only when the input unit matches none of the eight scales.
        return Double.NaN
    }

    /**
     * Renders the three values from the fields without recomputing anything. When blocked, each
     * value gets a lock icon at its end and empty text; the third view is touched only when
     * deltaLabel is not "". When not blocked, NaN shows the placeholder character and anything
     * else goes through formatValue with the current settings.
     */
    fun setOutputValues() {
        if (isBlocked) {
            outputValueView1.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                ContextCompat.getDrawable(getContext(), R.drawable.baseline_lock_24),
                null
            )
            outputValueView1.text = ""
            outputValueView2.setCompoundDrawablesWithIntrinsicBounds(
                null,
                null,
                ContextCompat.getDrawable(getContext(), R.drawable.baseline_lock_24),
                null
            )
            outputValueView2.text = ""
            if (deltaLabel != "") {
                outputValueView3.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    null,
                    ContextCompat.getDrawable(getContext(), R.drawable.baseline_lock_24),
                    null
                )
                outputValueView3.text = ""
            }
        } else {
            // The lock a blocked state left goes with it.
            for (view in listOf(outputValueView1, outputValueView2, outputValueView3)) view.setCompoundDrawables(null, null, null, null)
            // NaN, whether from a missing input or a failed factor lookup, shows a placeholder
            // instead of formatted text.
            if (outputvalue1.isNaN()) {
                outputValueView1.text = "\u223D"
            } else outputValueView1.text = formatValue(
                outputvalue1,
                resultMode,
                decimals,
                separatorMode
            )
            if (outputvalue2.isNaN()) {
                outputValueView2.text = "\u223D"
            } else outputValueView2.text = formatValue(
                outputvalue2,
                resultMode,
                decimals,
                separatorMode
            )
            if (deltaLabel != "") {
                if (outputvalue3.isNaN()) {
                    outputValueView3.text = "\u223D"
                } else outputValueView3.text = formatValue(
                    outputvalue3,
                    resultMode,
                    decimals,
                    separatorMode
                )
            }
        }
    }

    /**
     * Changes only the blocked flag and the display. The values stay as computed, so unblocking
     * shows them again at once.
     */
    fun showBlocked(c: Boolean) {
        isBlocked = c
        setOutputValues()
    }

    /**
     * Converts inputValue from inputUnit to outputUnit using the table of the given measure (the
     * parameter, not the field). Unlike getFactor, nothing is caught: a measure without a table
     * (such as 2, 3, 6 or 22) or a unit missing from the list throws at the !! below.
     * getOutputValue1/2 call it with 1.0 to get one atmosphere in the input pressure unit.
     */
    fun getConversion(measure: Int, inputValue: Double, inputUnit: String, outputUnit: String): Double {
        //Dynamic selection of arrays of units and factors
        var arrayU: Array<String>? = null
        var arrayF: Array<String>? = null
        when (measure) {
            0 -> {
                arrayU = AR_U
                arrayF = AR_F
            }

            1 -> {
                arrayU = CM_U
                arrayF = CM_F
            }

            4 -> {
                arrayU = DN_U
                arrayF = DN_F
            }

            5 -> {
                arrayU = DF_U
                arrayF = DF_F
            }

            7 -> {
                arrayU = DV_U
                arrayF = DV_F
            }

            8 -> {
                arrayU = EN_U
                arrayF = EN_F
            }

            9 -> {
                arrayU = EF_U
                arrayF = EF_F
            }

            10 -> {
                arrayU = ET_U
                arrayF = ET_F
            }

            11 -> {
                arrayU = EP_U
                arrayF = EP_F
            }

            12 -> {
                arrayU = FO_U
                arrayF = FO_F
            }

            13 -> {
                arrayU = KV_U
                arrayF = KV_F
            }

            14 -> {
                arrayU = LE_U
                arrayF = LE_F
            }

            15 -> {
                arrayU = MA_U
                arrayF = MA_F
            }

            16 -> {
                arrayU = MF_U
                arrayF = MF_F
            }

            17 -> {
                arrayU = PE_U
                arrayF = PE_F
            }

            18 -> {
                arrayU = PO_U
                arrayF = PO_F
            }

            19 -> {
                arrayU = PR_U
                arrayF = PR_F
            }

            20 -> {
                arrayU = SV_U
                arrayF = SV_F
            }

            21 -> {
                arrayU = ST_U
                arrayF = ST_F
            }

            23 -> {
                arrayU = TC_U
                arrayF = TC_F
            }

            24 -> {
                arrayU = TX_U
                arrayF = TX_F
            }

            25 -> {
                arrayU = TI_U
                arrayF = TI_F
            }

            26 -> {
                arrayU = VE_U
                arrayF = VE_F
            }

            27 -> {
                arrayU = VO_U
                arrayF = VO_F
            }

            28 -> {
                arrayU = VF_U
                arrayF = VF_F
            }

            29 -> {
                arrayU = SH_U
                arrayF = SH_F
            }
        }

        // Factors are stored as a square matrix flattened row by row (input unit x output unit)
        val le = arrayU!!.size
        var i = 0
        var ii: Int? = null
        var oo: Int? = null
        var currentIndex = 0
        while (i < le) {
            if ((inputUnit == arrayU[i])) ii = currentIndex
            if ((outputUnit == arrayU[i])) oo = currentIndex
            i++
            currentIndex++
        }
        // Same flattened-matrix lookup as getFactor: the row is inputUnit, the column is
        // outputUnit, and the width is the number of units.
        return inputValue * arrayF!![ii!! * currentIndex + oo!!].toDouble()
    }

    /**
     * Same lookup as getConversion but returns the bare factor, so getConversion(m, x, a, b)
     * equals x * getConversionFactor(m, a, b). The same preconditions hold, and failures throw
     * instead of giving NaN.
     */
    fun getConversionFactor(measure: Int, inputUnit: String, outputUnit: String): Double {
        //Dynamic selection of arrays of units and factors
        var arrayU: Array<String>? = null
        var arrayF: Array<String>? = null
        when (measure) {
            0 -> {
                arrayU = AR_U
                arrayF = AR_F
            }

            1 -> {
                arrayU = CM_U
                arrayF = CM_F
            }

            4 -> {
                arrayU = DN_U
                arrayF = DN_F
            }

            5 -> {
                arrayU = DF_U
                arrayF = DF_F
            }

            7 -> {
                arrayU = DV_U
                arrayF = DV_F
            }

            8 -> {
                arrayU = EN_U
                arrayF = EN_F
            }

            9 -> {
                arrayU = EF_U
                arrayF = EF_F
            }

            10 -> {
                arrayU = ET_U
                arrayF = ET_F
            }

            11 -> {
                arrayU = EP_U
                arrayF = EP_F
            }

            12 -> {
                arrayU = FO_U
                arrayF = FO_F
            }

            13 -> {
                arrayU = KV_U
                arrayF = KV_F
            }

            14 -> {
                arrayU = LE_U
                arrayF = LE_F
            }

            15 -> {
                arrayU = MA_U
                arrayF = MA_F
            }

            16 -> {
                arrayU = MF_U
                arrayF = MF_F
            }

            17 -> {
                arrayU = PE_U
                arrayF = PE_F
            }

            18 -> {
                arrayU = PO_U
                arrayF = PO_F
            }

            19 -> {
                arrayU = PR_U
                arrayF = PR_F
            }

            20 -> {
                arrayU = SV_U
                arrayF = SV_F
            }

            21 -> {
                arrayU = ST_U
                arrayF = ST_F
            }

            23 -> {
                arrayU = TC_U
                arrayF = TC_F
            }

            24 -> {
                arrayU = TX_U
                arrayF = TX_F
            }

            25 -> {
                arrayU = TI_U
                arrayF = TI_F
            }

            26 -> {
                arrayU = VE_U
                arrayF = VE_F
            }

            27 -> {
                arrayU = VO_U
                arrayF = VO_F
            }

            28 -> {
                arrayU = VF_U
                arrayF = VF_F
            }

            29 -> {
                arrayU = SH_U
                arrayF = SH_F
            }
        }

        // Factors are stored as a square matrix flattened row by row (input unit x output unit)
        val le = arrayU!!.size
        var i = 0
        var ii: Int? = null
        var oo: Int? = null
        var currentIndex = 0
        while (i < le) {
            if ((inputUnit == arrayU[i])) ii = currentIndex
            if ((outputUnit == arrayU[i])) oo = currentIndex
            i++
            currentIndex++
        }
        return arrayF!![ii!! * currentIndex + oo!!].toDouble()
    }


    /**
     * Switches text colors between the lightFont theme color when selected and the normalFont/C
     * colors when not. Only colors change; values and units are not recomputed.
     */
    fun showSelected(b: Boolean) {
        isSelected = b
        if (b) {
            val tv: TypedValue = TypedValue()
            // One TypedValue serves every view. The first resolve fills tv.data, and the views
            // that follow reuse it.
            if (getContext().getTheme().resolveAttribute(R.attr.lightFont, tv, true)) outputValueView1.setTextColor(
                tv.data
            )
            outputValueView2.setTextColor(tv.data)
            liquidView.setTextColor(tv.data)
            gasView.setTextColor(tv.data)
            if (deltaLabel != "") {
                outputValueView3.setTextColor(tv.data)
                deltaLabelView.setTextColor(tv.data)
            }
            unitUpView.setTextColor(tv.data)
            unitDownView.setTextColor(tv.data)
        } else {
            val tv: TypedValue = TypedValue()
            if (getContext().getTheme().resolveAttribute(R.attr.normalFont, tv, true)) outputValueView1.setTextColor(
                tv.data
            )
            outputValueView2.setTextColor(tv.data)
            if (deltaLabel != "") {
                outputValueView3.setTextColor(tv.data)
            }
            // Resolving C overwrites tv.data, so the unit, phase and delta labels after this line
            // take the C color while the value views keep normalFont.
            if (getContext().getTheme().resolveAttribute(R.attr.C, tv, true)) unitUpView.setTextColor(
                tv.data
            )
            unitDownView.setTextColor(tv.data)
            liquidView.setTextColor(tv.data)
            gasView.setTextColor(tv.data)
            if (deltaLabel != "") {
                deltaLabelView.setTextColor(tv.data)
            }
        }
    }

    /**
     * Reconfigures the whole view. m, v1, v2, iu, ou, rm, d, sm, igp, ogp and me go to measure,
     * the two input values, the units, resultMode, decimals, separatorMode, the gauge flags and
     * isMenuEnabled. setLinealMode and showSelected are not re-run here.
     */
    fun setVAU(
        m: Int, v1: Double, v2: Double,
        iu: String, ou: String, s: String?, rm: Int, d: Int,
        sm: Int, igp: Boolean, ogp: Boolean, me: Boolean
    ) {
        measure = m
        inputunit = iu
        outputunit = ou
        resultMode = rm
        this.decimals = d
        separatorMode = sm
        isInputGaugePressure = igp
        isOutputGaugePressure = ogp
        isMenuEnabled = me
        // Layout follows the new measure and menu flag before the values are recomputed; lineal
        // mode and selection keep their earlier state.
        setDimensionless()
        setEnabledMenu()
        // Infinite inputs become NaN here and show as placeholders.
        inputvalue1 = getDoubleFromValue(v1)
        inputvalue2 = getDoubleFromValue(v2)
        // The usual recompute chain, in the order each step needs.
        updatedUnit()
        getFactors()
        getOutputValue1()
        getOutputValue2()

        // Only the visibility and the label text follow s. setOutputValues and showSelected still
        // test the deltaLabel field set from XML.
        if (s != "") {
            // Any s other than "", including null, shows the difference row.
            outputValueView3.visibility = VISIBLE
            deltaLabelView.visibility = VISIBLE
            deltaLabelView.text = s
            getOutputValue3(Math.abs(outputvalue1 - outputvalue2))
        } else {
            outputValueView3.visibility = GONE
            deltaLabelView.visibility = GONE
            // Resets the hidden label's text to the delta sign.
            deltaLabelView.text = "\u0394"
        }

        setOutputValues()
    }

    /*
     SEPARATOR_MODE: '0' system default; '1' English; '2' German
     RESULT_MODE: '0' decimal, switching to scientific for very small or large values; '1' plain decimal
      */
    private fun formatValue(
        value: Double,
        resultMode: Int,
        decimals: Int,
        separatorMode: Int
    ): String? {
        // The format instance is created per call from the default locale, and then its symbols
        // are replaced according to separatorMode. A separatorMode other than 0, 1 or 2 keeps the
        // default-locale symbols.
        val numberFormat =
            NumberFormat.getNumberInstance(Locale.getDefault()) as DecimalFormat

        when (separatorMode) {
            0 -> numberFormat.decimalFormatSymbols =
                DecimalFormatSymbols.getInstance(Locale.getDefault())
            1 -> numberFormat.decimalFormatSymbols =
                DecimalFormatSymbols.getInstance(Locale.ENGLISH)
            2 -> numberFormat.decimalFormatSymbols =
                DecimalFormatSymbols.getInstance(Locale.GERMAN)
        }

        when (resultMode) {
            0 -> {
                var format = ""
                // Uses scientific form for non-zero values between -1 and 1 whose digit count
                // exceeds decimals. With decimals 2, 0.001234 has getStringLenght 6 > 2, so the
                // pattern is "0.00E0" and the result is "1.23E-3". 0.5 has length 1, so it falls
                // through to the plain branch and shows "0.50".
                if ((value >= -1.0) && (value != 0.0) && (value <= 1.0) && (getStringLenght(
                        value
                    ) > decimals)
                ) {
                    if (decimals == 0) format = "0"
                    else {
                        format = "0."
                        for (i in 1..decimals) format += "0"
                    }
                    // The value is formatted as a BigDecimal built from its decimal string, so
                    // rounding works on the printed digits rather than on the binary double.
                    format = DecimalFormat(format + "E0", numberFormat.decimalFormatSymbols)
                        .format(BigDecimal(value.toString()))
                } else if ((value >= 1000000) || (value <= -1000000)) {
                    // A magnitude of at least one million also goes scientific. With decimals 2,
                    // 2500000 gives "2.50E6".
                    if (decimals == 0) format = "0"
                    else {
                        format = "0."
                        for (i in 1..decimals) format += "0"
                    }
                    format = DecimalFormat(format + "E0", numberFormat.decimalFormatSymbols)
                        .format(BigDecimal(value.toString()))
                } else {
                    // Grouped plain decimal with exactly decimals fraction digits. With decimals
                    // 2, 1234.5 gives "1,234.50" with English symbols and "1.234,50" with German
                    // ones.
                    if (decimals == 0) format = "###,##0"
                    else {
                        format = "###,##0."
                        for (i in 1..decimals) format += "0"
                    }
                    format = DecimalFormat(format, numberFormat.decimalFormatSymbols)
                        .format(value)
                }
                return format
            }

            // Grouped decimal with only the needed fraction digits, since trailing zeros are
            // dropped: 1234.5 gives "1,234.5" with English symbols.
            1 -> {
                val format: String = DecimalFormat(
                    "#,###.####################################",
                    numberFormat.decimalFormatSymbols
                )
                    .format(value)
                return format
            }

            else -> return null
        }
    }

    /**
     * Returns the length of the value's plain decimal string minus two. For 0.001234 ("0.001234",
     * 8 characters) that gives 6, the count of digits after "0."; a minus sign adds one.
     */
    private fun getStringLenght(v: Double): Int {
        val ss = BigDecimal(v.toString()).toString()
        return (ss.length) - 2
    }

    /**
     * Turns formatted text back into dot-decimal text: it removes the grouping separator for the
     * current separatorMode, then replaces every comma with a dot. German "1.234,5" becomes
     * "1234,5" and then "1234.5"; English "1,234.5" becomes "1234.5".
     */
    private fun deleteThousandSeparators(s: String): String {
        val numberFormat = NumberFormat.getNumberInstance(Locale.getDefault()) as DecimalFormat
        when (separatorMode) {
            0 -> numberFormat.decimalFormatSymbols =
                DecimalFormatSymbols.getInstance(Locale.getDefault())
            1 -> numberFormat.decimalFormatSymbols =
                DecimalFormatSymbols.getInstance(Locale.ENGLISH)
            2 -> numberFormat.decimalFormatSymbols =
                DecimalFormatSymbols.getInstance(Locale.GERMAN)
        }
        return s.replace(numberFormat.decimalFormatSymbols.groupingSeparator.toString(), "")
            .replace(",", ".")
    }

    /**
     * Passes finite numbers through and maps NaN and both infinities to NaN.
     */
    private fun getDoubleFromValue(value: Double): Double {
        // Infinite values are treated as missing (NaN)
        if (!value.isNaN() && !value.isInfinite()) return value
        return Double.NaN
    }


    private fun sendFactorError(error: String) {
    }
}
