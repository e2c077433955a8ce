/*
 * Shows a saturation table for one refrigerant at a stored temperature, and sells a premium unlock
 * through the Play Billing client. onCreate loads options and the saved row order from shared
 * preferences. On a worker thread, solve walks two cursors over the SQLite table named after the
 * refrigerant and fills the property fields, either by exact match or by linear interpolation.
 * Back on the UI thread, setProperties turns those fields into row objects and loadProperties
 * binds them to a RecyclerView. Drag and swipe gestures on that list rewrite the saved order and
 * enabled flags, while the billing methods check ownership and toggle ads and locked rows through
 * isPremium.
 */
package chemical.applications.refrigerant.tables

import android.app.Activity
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.os.Bundle
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.google.android.gms.ads.AdView
import java.io.IOException
import java.util.ArrayList
import java.util.Collections
import java.util.Locale
import kotlin.math.abs

/**
 * The activity is its own PurchasesUpdatedListener, so every billing client built here reports
 * purchase results to onPurchasesUpdated.
 */
class Properties : Activity(), PurchasesUpdatedListener {

    private val GF = GeneralFunctions()
    /**
     * Temperature the table is solved for, read from the "vu1ov" setting as text. The default
     * "NaN" parses to NaN, and then no row in solve matches, so every property stays NaN.
     */
    private var VU1OV: Double = Double.NaN
    /**
     * Refrigerant name. It titles the screen and, lowercased, names the database table that solve
     * reads.
     */
    private var refrigerant = ""

    // Options-----------------------------------------------------------------------------------------------------------------------------------------------------------------------
    private var resultMode: Int = 0
    /**
     * Display options read in onCreate and copied unchanged into every row that setProperties
     * builds; decimals is 4 when the preference is absent.
     */
    private var decimals: Int = 4
    private var separator: Int = 0

    // XML-----------------------------------------------------------------------------------------------------------------------------------------------------------------------
    private lateinit var T1: TextView
    /**
     * Starts the premium purchase; setPremium hides it once premium is owned.
     */
    private lateinit var B1: Button
    /**
     * Opens the instructions dialog; setOptionalControls removes it when instructions are turned
     * off.
     */
    private lateinit var HB1: Button
    /**
     * Banner slot, hidden together with B1 for premium users.
     */
    lateinit var adView: AdView
    private lateinit var recyclerView: RecyclerView
    /**
     * Kept as a field so the items-changed listener can ask the adapter to refresh after
     * setProperties rebuilds the list.
     */
    private lateinit var recyclerAdapter: PropertiesRecyclerAdapter3

    /**
     * Back first goes to the rating prompt, then to the units converter. If either call returns
     * true, the press is consumed and the activity stays open; only when both return false does
     * the default handling finish it.
     */
    override fun onBackPressed() {
        if (FiveStarsDialog.rateUs(this, false)) {
            return
        } else if (UnitsConversor.tryUnitsConversor(this, false)){
            return
        } else {
            super.onBackPressed()
        }
    }

    // Shared Preferences and Variables---------------------------------------------------------------------------------------------------------------------------------------
    private lateinit var optionsPrefs: SharedPreferences
    private lateinit var settingsPrefs: SharedPreferences
    private lateinit var unitsPrefs: SharedPreferences
    private lateinit var propertiesPrefs: SharedPreferences
    /**
     * One editor on the "settings" file serves every write here: the row order, the ad counter and
     * the premium flag. commit writes synchronously.
     */
    private lateinit var editor: SharedPreferences.Editor
    private var showInstructions : Boolean = false
    /**
     * Starts from the stored "is_pro" flag and changes only through savePurchaseValueToPref. While
     * false, rows are locked and ads are shown.
     */
    private var isPremium: Boolean = false

    // Database----------------------------------------------------------------------------------------------------------------------------------------------------------------------
    private lateinit var mDBHelper: DatabaseHelper
    /**
     * Opened in solve and closed at the end of solve.
     */
    private lateinit var mDb: SQLiteDatabase

    override fun onCreate(savedInstanceState: Bundle?) {
        // The title feature and fullscreen flags are set before super.onCreate and setContentView,
        // because Android rejects window features requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
        // The theme is applied before setContentView so the inflated layout resolves the chosen
        // theme's attributes.
        Theme.onActivityCreateSetTheme(this)
        setContentView(R.layout.properties)

        // Bind XML ------------------------------------------------------------------------------------------------------------------------------------------------------------------
        T1 = findViewById(R.id.title_actual_measure)
        B1 = findViewById(R.id.B1)
        HB1 = findViewById(R.id.HB1)
        recyclerView = findViewById(R.id.RV1)
        adView = findViewById(R.id.adView)

        // Load Options --------------------------------------------------------------------------------------------------------------------------------------------------------------
        optionsPrefs = getSharedPreferences("options", MODE_PRIVATE)
        settingsPrefs = getSharedPreferences("settings", MODE_PRIVATE)
        propertiesPrefs = getSharedPreferences("properties", MODE_PRIVATE)
        unitsPrefs = getSharedPreferences("units", MODE_PRIVATE)
        editor = settingsPrefs.edit()
        resultMode = optionsPrefs.getInt("result_mode", 0)
        decimals = optionsPrefs.getInt("decimals", 4)
        separator = optionsPrefs.getInt("separator_mode", 0)
        // The saved list decides both which properties appear and their order. The !! requires the
        // loader to return a non-null list.
        propertiesData = GF.loadPropertiesDataArray(settingsPrefs, "properties_data")!!
        // Stored as text, so the default "NaN" becomes Double.NaN instead of failing to parse.
        VU1OV = settingsPrefs.getString("vu1ov", "NaN")!!.toDouble()
        isPremium = settingsPrefs.getBoolean("is_pro", false)
        showInstructions = optionsPrefs.getBoolean("show_instructions", true)
        // Falls back to R22 when no refrigerant is stored.
        refrigerant = settingsPrefs.getString("refrigerant", "R22").toString()

        // Button --------------------------------------------------------------------------------------------------------------------------------------------------------------------
        B1.setOnClickListener {
            purchase()
        }
        HB1.setOnClickListener {
            val instruction1: String = "1. " + resources.getString(R.string.i7)
            val instruction2 = "2. " + resources.getString(R.string.i9)
            // trimMargin strips everything up to each '|', so the two numbered steps come out
            // separated by one blank line and without the source indentation.
            val instructions = """${instruction1}
                |
                |$instruction2""".trimMargin()
            GF.getCustomDialog(this, resources.getString(R.string.instructions), instructions)
        }

        // Solve ---------------------------------------------------------------------------------------------------------------------------------------------------------------------
        Thread {
            try {
                solve()
            } catch (e: Exception) {
            }
            // All view work returns to the UI thread. setProperties must come before
            // loadProperties, which hands the filled list to the adapter. setPremium first
            // reflects the stored flag and runs again when the callbacks from checkLicense finish.
            runOnUiThread {

                // Show properties--------------------------------------------------------------------------------------------------------------------------------------------------------
                setProperties()
                loadProperties()
                checkLicense()
                setPremium()
                setOptionalControls()

                // Ad --------------------------------------------------------------------------------------------------------------------------------------------------------------------
                val context = applicationContext
                // Counts screen openings. A stored 4 becomes 5, which shows the interstitial along
                // with the banner and stores 0; any other count shows only the banner and stores
                // the incremented value.
                val count = settingsPrefs.getInt("interstitialCount", 0) + 1
                if (count == 5) {
                    GF.set_IAd(this, context, isPremium)
                    GF.set_Ad(adView, context, isPremium)
                } else {
                    GF.set_Ad(adView, context, isPremium)
                }
                editor.putInt("interstitialCount", if (count == 5) 0 else count)
                editor.commit()
            }
        }.start()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    // ACTUAL PROPERTIES---------------------------------------------------------------------------------------------------------------------------------------------------------
    private var T = Double.NaN
    /**
     * T above and the fields below are saturation properties at the solved temperature, all NaN
     * until solve assigns them. The f fields feed getIndexValue and the g fields feed
     * getIndexValue2. Each fg field is the absolute difference of its pair, so it is never
     * negative.
     */
    private var P = Double.NaN
    private var ρf = Double.NaN
    private var ρg = Double.NaN
    private var ρfg = Double.NaN
    private var vf = Double.NaN
    private var vg = Double.NaN
    private var vfg = Double.NaN
    private var hf = Double.NaN
    private var hg = Double.NaN
    private var hfg = Double.NaN
    private var sf = Double.NaN
    private var sg = Double.NaN
    private var sfg = Double.NaN
    private var uf = Double.NaN
    private var ug = Double.NaN
    private var ufg = Double.NaN
    private var Cpf = Double.NaN
    private var Cpg = Double.NaN
    private var Cpfg = Double.NaN
    private var CpCvg = Double.NaN
    private var cf = Double.NaN
    private var cg = Double.NaN
    private var μf = Double.NaN
    private var μg = Double.NaN
    private var Kf = Double.NaN
    private var Kg = Double.NaN
    private var σ = Double.NaN

    /**
     * Row objects in display order. setProperties rebuilds this list, the touch callbacks reorder
     * and disable entries in place, and convertToPropertiesDataList turns it back into the saved
     * form.
     */
    var propertiesList: ArrayList<PropertyAndValueData2> = ArrayList<PropertyAndValueData2>()
    /**
     * Builds one row per saved entry, in the saved order. Without premium, id 2 and ids 7 to 12
     * are marked blocked, while ids 0, 1 and 3 to 6 stay open. value takes the f field and value2
     * the g field, so id 8 gets NaN as its first value and ids 0, 1, 2 and 12 get the same number
     * twice.
     */
    private fun setProperties() {
        T1.setText("$refrigerant ${getString(R.string.title_saturation)}")
        val prop = resources.getStringArray(R.array.properties)
        propertiesList.clear()

        for (propertyData in propertiesData) {
            val id = propertyData.id
            val blocked = !isPremium && (id == 2 || id > 6)
            // Each saved id must be a valid index into the properties string array.
            val name = prop[id]
            val measureNumber = getIndexMeasure(id)
            val value = getIndexValue(id)
            val value2 = getIndexValue2(id)
            val inputUnit = getInputUnit(id)
            val outputUnit = getOutputUnit(id)
            val isEnabled = propertyData.isEnabled // Obtém isEnabled do objeto propertiesData

            propertiesList.add(PropertyAndValueData2(id, name, measureNumber, value, value2, inputUnit, outputUnit, blocked, resultMode, decimals, separator, isEnabled))
        }

    }


    /**
     * Binds the list to a new adapter, then attaches an ItemTouchHelper that lets rows be dragged
     * up or down and swiped left.
     */
    private fun loadProperties() {

        val adapter = PropertiesRecyclerAdapter3(this, propertiesList)
        recyclerAdapter = adapter
        // When the adapter reports a change, the rows are rebuilt from propertiesData and the
        // current property fields, and then the adapter refreshes.
        adapter.setOnItemsChangedListener(object : PropertiesRecyclerAdapter3.OnItemsChangedListener {
            override fun onItemsChanged(inString: String) {
                setProperties();
                recyclerAdapter.updateItems();
            }
        })

        with(recyclerView) {
            // With clipping off, rows and their swipe background can draw into the padding and
            // outside their own bounds.
            recyclerView.setClipToPadding(false)
            recyclerView.setClipChildren(false)

            // Passing false lets the parent keep intercepting touch events.
            recyclerView.parent.requestDisallowInterceptTouchEvent(false)

            recyclerView.adapter = recyclerAdapter
        }


        // Drag directions are UP and DOWN and the only swipe direction is LEFT, so onSwiped
        // receives no other direction.
        val itemTouchHelperCallback = object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, ItemTouchHelper.LEFT) {

    // The CLEAR transfer mode makes drawRect erase pixels to transparent instead of painting a
    // colour.
    private val clearPaint = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }
        // Swaps the dragged row with the target row, tells the adapter it moved, and saves the
        // whole order right away. The next onCreate loads this order into propertiesData.
        override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
            val fromPosition = viewHolder.adapterPosition
            val toPosition = target.adapterPosition
            Collections.swap(propertiesList, fromPosition, toPosition)
            recyclerView.adapter!!.notifyItemMoved(fromPosition, toPosition)

            GF.savePropertiesDataArray(editor, "properties_data", convertToPropertiesDataList(propertiesList))
            return true
        }
        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            val position = viewHolder.adapterPosition
            // ... aqui vai apenas o código para a direção específica
            if (direction == ItemTouchHelper.LEFT) {
                // The swiped row stays in propertiesList and is only flagged disabled.
                // notifyItemChanged then rebinds it, and the adapter collapses a disabled row.
                propertiesList[position].isEnabled = false
                GF.savePropertiesDataArray(editor, "properties_data", convertToPropertiesDataList(propertiesList))
                recyclerView.adapter?.notifyItemChanged(position)
            }
        }

        // Sobrecarregamos o método para desenhar um ícone à direita quando o usuário arrasta os itens
        override fun onChildDraw(
            c: Canvas,
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            dX: Float,
            dY: Float,
            actionState: Int,
            isCurrentlyActive: Boolean
        ) {
            // Runs on every frame of a drag or swipe. While a finger is down, the row is restyled
            // as selected. On a left swipe, a red strip with a delete icon is painted in the area
            // the row uncovers.
            val itemView = viewHolder.itemView
            val itemHeight = itemView.bottom - itemView.top
            // True once the row has settled with no horizontal offset and no finger on it.
            val isCanceled = dX == 0f && !isCurrentlyActive

            val textView = itemView.findViewById<TextView>(R.id.property)

        val linearLayout = itemView.findViewById<ValueAndUnit3>(R.id.value)

        // Obtenha o LinearLayout pai da mesma forma, utilizando seu ID
        val pv = itemView.findViewById<LinearLayout>(R.id.pv)

            // The selected look takes its text colour from the theme attribute lightFont, its
            // background tint from attribute D, and its background from the squarcle_b drawable.
            // The else branch restores colour attribute C and squarcle_d when the row is released.
            if (isCurrentlyActive) {
                val typedValue = TypedValue()
                if (theme.resolveAttribute(R.attr.lightFont, typedValue, true)) {
                    val color = typedValue.data
                    textView.setTextColor(color)
                }

                linearLayout.showSelected(true)
                if (itemView.context.theme.resolveAttribute(R.attr.D, typedValue, true)) {
                    val color = typedValue.data
                    // Agora você pode usar a cor para definir o tint da lista de cores do seu LinearLayout
                    val colorStateList = ColorStateList.valueOf(color)
                    pv.backgroundTintList = colorStateList;
                }
                // The ContextThemeWrapper supplies the active theme, against which the vector
                // drawable resolves its attributes.
                val context = ContextThemeWrapper(this@Properties, Theme.getActiveTheme(this@Properties))


                val drawable = VectorDrawableCompat.create(resources, R.drawable.squarcle_b, context.theme)
                pv.setBackground(drawable)

            } else {
                val typedValue = TypedValue()
                if (theme.resolveAttribute(R.attr.C, typedValue, true)) {
                    val color = typedValue.data
                    textView.setTextColor(color)
                }

                linearLayout.showSelected(false)
                val context = ContextThemeWrapper(this@Properties, Theme.getActiveTheme(this@Properties))
                val drawable = VectorDrawableCompat.create(resources, R.drawable.squarcle_d, context.theme)
                pv.setBackground(drawable)
            }


            // A settled row has its strip erased and is drawn normally, and the icon code below is
            // skipped.
            if (isCanceled) {
                clearCanvas(
                    c,
                    itemView.right + dX,
                    itemView.top.toFloat(),
                    itemView.right.toFloat(),
                    itemView.bottom.toFloat()
                )
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
                return
            }
            // Desenhamos o ícone e a tela apenas se a direção de deslize for less que zero (ou seja, para a esquerda)
            if (dY != 0f) { // Verifica se a direção do deslize é para baixo ou para cima
                // Ignorar o desenho do ícone para deslizar para cima ou para baixo
            } else {
                if (dX < 0) { // Verifica se a direção é para a esquerda
                    val deleteIcon = ContextCompat.getDrawable(this@Properties, R.drawable.baseline_delete_24) // Obtém o ícone para o item vermelho
                    val intrinsicWidth = deleteIcon?.intrinsicWidth ?: 0
                    val intrinsicHeight = deleteIcon?.intrinsicHeight ?: 0

                    // Desenha o item vermelho (Exceto quando isCanceled during the Swipe)
                    val p = Paint()
                    p.color = ContextCompat.getColor(this@Properties, android.R.color.holo_red_light)
                    // The red rectangle runs from the row's right edge leftward by the swipe
                    // distance, so it grows as the row slides.
                    c.drawRect((itemView.right + dX.toInt()).toFloat(), itemView.top.toFloat(), itemView.right.toFloat(), itemView.bottom.toFloat(), p)

                    // Desenha o ícone
                    val deleteIconTop = itemView.top + (itemHeight - intrinsicHeight) / 2 // Centraliza o ícone no item
                    // The margin equals the vertical gap, so the icon sits as far from the right
                    // edge as from the top and bottom. Example: a 120 px row with a 24 px icon
                    // gives a margin of 48, placing the icon from right-72 to right-48 and from
                    // top+48 to top+72.
                    val deleteIconMargin = (itemHeight - intrinsicHeight) / 2
                    val deleteIconLeft = itemView.right - deleteIconMargin - intrinsicWidth
                    val deleteIconRight = itemView.right - deleteIconMargin
                    val deleteIconBottom = deleteIconTop + intrinsicHeight

                    // Desenha o ícone na tela
                    deleteIcon!!.setBounds(deleteIconLeft, deleteIconTop, deleteIconRight, deleteIconBottom)
                    deleteIcon.draw(c)


                }
                if (dX == 0f && !isCurrentlyActive) {
                    clearCanvas(
                        c,
                        itemView.right + dX,
                        itemView.top.toFloat(),
                        itemView.right.toFloat(),
                        itemView.bottom.toFloat()
                    )
                }


            }
            // The default drawing then translates the row by dX and dY.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)


        }


        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
            super.clearView(recyclerView, viewHolder)
        }
        // Erases the given rectangle with clearPaint; a null canvas draws nothing.
        private fun clearCanvas(c: Canvas?, left: Float, top: Float, right: Float, bottom: Float) {
            c?.drawRect(left, top, right, bottom, clearPaint)
        }

    }


        // Attaching the helper connects the callback to the RecyclerView's touch handling.
        val itemTouchHelper = ItemTouchHelper(itemTouchHelperCallback)
        itemTouchHelper.attachToRecyclerView(recyclerView)
    }

    /**
     * Saved (id, enabled) entries in display order. The default is 13 entries, ids 0 to 12, all
     * enabled; onCreate replaces it with the stored list.
     */
    var propertiesData: List<PropertiesData> = List(13) { PropertiesData(it, true) }

    /**
     * Keeps only the id and the enabled flag of each row, in list order, since these are all that
     * is saved.
     */
    fun convertToPropertiesDataList(propertiesList: ArrayList<PropertyAndValueData2>): List<PropertiesData> {
        return propertiesList.map { PropertiesData(it.id, it.isEnabled) }
    }

    /**
     * GONE also frees the button's space in the layout.
     */
    private fun setOptionalControls() {
        if (showInstructions) {
            HB1.visibility = View.VISIBLE
        } else {
            HB1.visibility = View.GONE
        }

    }

    // GET VALUE FROM DATABASE-------------------------------------------------------------------------------------------------------------------------------------------------------
    private fun solve() {

        // GET VALUE FROM DATABASE -------------------------------------------------------------------------------------------------------------------------------------------------
        mDBHelper = DatabaseHelper(applicationContext)
        try {
            mDBHelper.updateDataBase()
        } catch (mIOException: IOException) {
            // Rethrown as an Exception, so the catch around solve() in onCreate handles it and the
            // table shows no values.
            throw Exception("UnableToUpdateDatabase")
        }
        mDb = mDBHelper.writableDatabase
        // Lowercased with Locale.ROOT so the table name does not change with the device language.
        val ref = refrigerant.lowercase(Locale.ROOT)
        val query1: Cursor = mDb.rawQuery("SELECT T, P, ρf, vg, hf, hg, sf, sg, Cpf, Cpg, CpCvg, cf, cg, μf, μg, Kf, Kg, σ FROM " + ref, null)
        val query2: Cursor = mDb.rawQuery("SELECT T, P, ρf, vg, hf, hg, sf, sg, Cpf, Cpg, CpCvg, cf, cg, μf, μg, Kf, Kg, σ FROM " + ref, null)
        // Both cursors run the same query. After these moves, query2 stays one row ahead of
        // query1, so each loop pass sees a pair of neighbouring rows.
        query1.moveToFirst()
        query2.moveToFirst()
        query2.moveToNext()
        T = VU1OV
        // Each pass checks whether T lies strictly between the pair's temperatures or equals
        // either end, and stops at the first hit. Example with rows at -10, 0 and 10: T = 5 skips
        // (-10, 0) and interpolates in (0, 10), while T = 0 matches T2 on the first pass. A T
        // outside the table, or NaN, matches nothing, so all fields stay NaN.
        do {
            val T1 = query1.getString(query1.getColumnIndex("T")).toDouble()
            val T2 = query2.getString(query1.getColumnIndex("T")).toDouble()
            if (T > T1 && T < T2) {
                // predict values solving linear interpolation
                P = interpolate(query1, query2, "P")
                ρf = interpolate(query1, query2, "ρf")
                vg = interpolate(query1, query2, "vg")
                // Only ρf and vg are read from the table; ρg and vf are their reciprocals.
                // Example: vg = 0.05 gives ρg = 20.
                ρg = 1 / vg
                vf = 1 / ρf
                ρfg = abs(ρf - ρg)
                vfg = abs(vf - vg)
                hf = interpolate(query1, query2, "hf")
                hg = interpolate(query1, query2, "hg")
                hfg = abs(hf - hg)
                sf = interpolate(query1, query2, "sf")
                sg = interpolate(query1, query2, "sg")
                sfg = abs(sf - sg)
                Cpf = interpolate(query1, query2, "Cpf")
                Cpg = interpolate(query1, query2, "Cpg")
                Cpfg = abs(Cpf - Cpg)
                CpCvg = interpolate(query1, query2, "CpCvg")
                cf = interpolate(query1, query2, "cf")
                cg = interpolate(query1, query2, "cg")
                μf = interpolate(query1, query2, "μf")
                μg = interpolate(query1, query2, "μg")
                // In every branch, Kf, Kg and σ are divided by 1000 after they are read, before
                // they are shown with the W/m•K and N/m units.
                Kf = interpolate(query1, query2, "Kf") / 1_000
                Kg = interpolate(query1, query2, "Kg") / 1_000
                σ = interpolate(query1, query2, "σ") / 1_000
                break
            } else if (T == T1) {
                // An exact match on the lower temperature reads query1's row directly, with the
                // same derivations as the interpolating branch.
                P = readDouble(query1, "P")
                ρf = readDouble(query1, "ρf")
                vg = readDouble(query1, "vg")
                ρg = 1 / vg
                vf = 1 / ρf
                ρfg = abs(ρf - ρg)
                vfg = abs(vf - vg)
                hf = readDouble(query1, "hf")
                hg = readDouble(query1, "hg")
                hfg = abs(hf - hg)
                sf = readDouble(query1, "sf")
                sg = readDouble(query1, "sg")
                sfg = abs(sf - sg)
                Cpf = readDouble(query1, "Cpf")
                Cpg = readDouble(query1, "Cpg")
                Cpfg = abs(Cpf - Cpg)
                CpCvg = readDouble(query1, "CpCvg")
                cf = readDouble(query1, "cf")
                cg = readDouble(query1, "cg")
                μf = readDouble(query1, "μf")
                μg = readDouble(query1, "μg")
                Kf = readDouble(query1, "Kf") / 1_000
                Kg = readDouble(query1, "Kg") / 1_000
                σ = readDouble(query1, "σ") / 1_000
                break
            } else if (T == T2) {
                // Reads query2's row when T equals the upper temperature. This is the only way the
                // table's last row is used, because the loop body never sees it through query1.
                P = readDouble(query2, "P")
                ρf = readDouble(query2, "ρf")
                vg = readDouble(query2, "vg")
                ρg = 1 / vg
                vf = 1 / ρf
                ρfg = abs(ρf - ρg)
                vfg = abs(vf - vg)
                hf = readDouble(query2, "hf")
                hg = readDouble(query2, "hg")
                hfg = abs(hf - hg)
                sf = readDouble(query2, "sf")
                sg = readDouble(query2, "sg")
                sfg = abs(sf - sg)
                Cpf = readDouble(query2, "Cpf")
                Cpg = readDouble(query2, "Cpg")
                Cpfg = abs(Cpf - Cpg)
                CpCvg = readDouble(query2, "CpCvg")
                cf = readDouble(query2, "cf")
                cg = readDouble(query2, "cg")
                μf = readDouble(query2, "μf")
                μg = readDouble(query2, "μg")
                Kf = readDouble(query2, "Kf") / 1_000
                Kg = readDouble(query2, "Kg") / 1_000
                σ = readDouble(query2, "σ") / 1_000
                break
            }
        } while (query1.moveToNext() && query2.moveToNext())
        query1.close()
        query2.close()
        mDb.close()
    }

    /**
     * Interpolates one column at the current T between the pair's temperatures.
     */
    private fun interpolate(query1: Cursor, query2: Cursor, columnName: String): Double {
        return interpolate(T, readDouble(query1, "T"), readDouble(query2, "T"), readDouble(query1, columnName), readDouble(query2, columnName))
    }

    /**
     * Columns are read as text and then parsed. A cell that is not a number throws
     * NumberFormatException, which ends solve through the catch in onCreate.
     */
    private fun readDouble(cursor: Cursor, columnName: String): Double {
        val columnIndex = cursor.getColumnIndex(columnName)
        val value = cursor.getString(columnIndex)
        return value.toDouble()
    }

    /**
     * First value of each row. Ids without a case here, such as 8, yield NaN.
     */
    private fun getIndexValue(index: Int): Double {
        var outIndex = Double.NaN
        when (index) {
            0 -> outIndex = T
            1 -> outIndex = P
            2 -> outIndex = P
            3 -> outIndex = ρf
            4 -> outIndex = vf
            5 -> outIndex = hf
            6 -> outIndex = sf
            7 -> outIndex = Cpf
            9 -> outIndex = cf
            10 -> outIndex = μf
            11 -> outIndex = Kf
            12 -> outIndex = σ
        }
        return outIndex
    }

    /**
     * Second value of each row. Id 8 has a value only here.
     */
    private fun getIndexValue2(index: Int): Double {
        var outIndex = Double.NaN // Inicializando com NaN para valores não atribuídos
        when (index) {
            0 -> outIndex = T
            1 -> outIndex = P
            2 -> outIndex = P
            3 -> outIndex = ρg
            4 -> outIndex = vg
            5 -> outIndex = hg
            6 -> outIndex = sg
            7 -> outIndex = Cpg
            8 -> outIndex = CpCvg
            9 -> outIndex = cg
            10 -> outIndex = μg
            11 -> outIndex = Kg
            12 -> outIndex = σ
        }
        return outIndex
    }

    private fun getIndexValue3(index: Int): Double {
        var outIndex = Double.NaN
        when (index) {
            3 -> outIndex = ρfg
            4 -> outIndex = vfg
            5 -> outIndex = hfg
            6 -> outIndex = sfg
            7 -> outIndex = Cpfg
        }
        return outIndex
    }

    private fun getIndexTag(index: Int): String {
        var outIndex: String = getString(R.string.liquid)
        when (index) {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 -> {}
            else -> outIndex = ""
        }
        return outIndex
    }

    private fun getIndexTag2(index: Int): String {
        var outIndex: String = getString(R.string.gas)
        when (index) {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 -> {}
            else -> outIndex = ""
        }
        return outIndex
    }

    private fun getIndexTag3(index: Int): String {
        var outIndex = ""
        when (index) {
            3 -> outIndex = "Δρ"
            4 -> outIndex = "Δv"
            5 -> outIndex = "Δh"
            6 -> outIndex = "Δs"
            7 -> outIndex = "ΔCp"
        }
        return outIndex
    }

    /**
     * Fallback unit for getOutputUnit. Id 8 and any id outside 0 to 12 get an empty string.
     */
    private fun getDefaultUnit(index: Int): String {
        var outIndex = ""
        when (index) {
            0 -> outIndex = "°C"
            1, 2 -> outIndex = "MPa"
            3 -> outIndex = "kg/m³"
            4 -> outIndex = "m³/kg"
            5 -> outIndex = "kJ/kg"
            6, 7 -> outIndex = "kJ/kg•K"
            9 -> outIndex = "m/s"
            10 -> outIndex = "μPa•s"
            11 -> outIndex = "W/m•K"
            12 -> outIndex = "N/m"
        }
        return outIndex
    }

    /**
     * Unit each value is computed in, passed to the row as its input unit. It holds the same table
     * as getDefaultUnit.
     */
    private fun getInputUnit(index: Int): String {
        var outIndex = ""
        when (index) {
            0 -> outIndex = "°C"
            1, 2 -> outIndex = "MPa"
            3 -> outIndex = "kg/m³"
            4 -> outIndex = "m³/kg"
            5 -> outIndex = "kJ/kg"
            6, 7 -> outIndex = "kJ/kg•K"
            9 -> outIndex = "m/s"
            10 -> outIndex = "μPa•s"
            11 -> outIndex = "W/m•K"
            12 -> outIndex = "N/m"
        }
        return outIndex
    }

    /**
     * The per-row setting "u<id>" wins. If it is absent, temperature and pressure rows fall back
     * to the shared temperature_unit or pressure_unit setting, and every row finally falls back to
     * its default. Example: id 1 with no "u1" and pressure_unit set to "bar" gives "bar".
     */
    private fun getOutputUnit(index: Int): String {
        var outIndex: String
        when (index) {
            0 -> outIndex = settingsPrefs.getString("u$index", settingsPrefs.getString("temperature_unit", getDefaultUnit(index)).toString()).toString()
            1 -> outIndex = settingsPrefs.getString("u$index", settingsPrefs.getString("pressure_unit", getDefaultUnit(index)).toString()).toString()
            2 -> outIndex = settingsPrefs.getString("u$index", settingsPrefs.getString("pressure_unit", getDefaultUnit(index)).toString()).toString()
            else -> outIndex = settingsPrefs.getString("u$index", getDefaultUnit(index)).toString()
        }
        return outIndex
    }

    /**
     * Connects a billing client and, once setup succeeds, looks up the premium product and then
     * lists owned in-app purchases. A purchased rt_premium with a valid signature turns premium
     * on, and a failed purchase query turns it off. An OK query with no match leaves isPremium at
     * its stored value.
     */
    private fun checkLicense() {
        billingClient = BillingClient.newBuilder(applicationContext).setListener(this).enablePendingPurchases().build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {}
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    val params = SkuDetailsParams.newBuilder()
                        .setSkusList(listOf("rt_premium"))
                        .setType(BillingClient.SkuType.INAPP)
                        .build()
                    // Owned purchases are queried only after the product lookup returns OK with a
                    // non-null list.
                    billingClient.querySkuDetailsAsync(params) { billingResult, skuDetailList ->
                        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && skuDetailList != null) {
                            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP) { billingResult, list ->
                                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                                    for (purchase in list) {
                                        if (purchase.skus.contains("rt_premium") &&
                                            purchase.purchaseState == Purchase.PurchaseState.PURCHASED &&
                                            verifyValidSignature(purchase.originalJson, purchase.signature)) {
                                            savePurchaseValueToPref(true)
                                            setPremium()
                                        }
                                    }
                                } else {
                                    savePurchaseValueToPref(false)
                                    setPremium()
                                }
                            }
                        }
                    }
                }
            }
        })
    }

    /**
     * Hides the buy button and banner for premium users and shows both otherwise. Row locking
     * changes only when setProperties runs again.
     */
    private fun setPremium() {
        if (isPremium) {
            B1.visibility = Button.GONE
            adView.visibility = AdView.GONE
        } else {
            B1.visibility = Button.VISIBLE
            adView.visibility = AdView.VISIBLE
        }
    }

    /**
     * Updates the field and the stored "is_pro" flag together, so the next onCreate starts from
     * the same state.
     */
    private fun savePurchaseValueToPref(value: Boolean) {
        isPremium = value
        try {
            editor.putBoolean("is_pro", value)
            editor.commit()
        } catch (ignored: Exception) {
        }
    }

    private lateinit var billingClient: BillingClient
    private fun purchase() {
        // The client is created in checkLicense(), which may not have run yet
        if (::billingClient.isInitialized && billingClient.isReady()) {
            initiatePurchase()
        } else {
            // Built with the activity as context and as listener. The purchase starts only after
            // setup reports OK.
            billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build()
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        initiatePurchase()
                    }
                }

                override fun onBillingServiceDisconnected() {}
            })
        }
    }

    /**
     * Looks up the premium product and opens the purchase screen for the first result. The outcome
     * arrives later in onPurchasesUpdated.
     */
    private fun initiatePurchase() {
        val skuList: MutableList<String> = ArrayList()
        skuList.add("rt_premium")
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        billingClient.querySkuDetailsAsync(params.build()) { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                if (skuDetailsList != null && skuDetailsList.size > 0) {
                    val flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList[0]).build()
                    billingClient.launchBillingFlow(this@Properties, flowParams)
                }
            }
        }
    }

    /**
     * OK passes the new purchases on. ITEM_ALREADY_OWNED re-reads owned purchases so that an
     * earlier purchase unlocks premium. Other codes, such as a cancel, change nothing.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> if (purchases != null) {
                handlePurchases(purchases)
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP) { billingResult, list ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    handlePurchases(list)
                }
            }
        }
    }

    /**
     * Only the first product id of each purchase is checked. A purchased item with a bad signature
     * turns premium off, shows an error and stops the loop. An unacknowledged item is
     * acknowledged, and premium is granted in ackPurchase. An acknowledged item grants premium if
     * it is not already stored. Pending and unknown states turn premium off and show a message.
     */
    private fun handlePurchases(purchases: List<Purchase>) {
        for (purchase in purchases) {
            //if item is purchased
            if ("rt_premium" == purchase.skus[0] && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                if (!verifyValidSignature(purchase.originalJson, purchase.signature)) {
                    // Invalid purchase
                    // show error to user
                    savePurchaseValueToPref(false)
                    setPremium()
                    GF.setCustomToast("Error : Invalid Purchase", this, 1, 0, R.drawable.baseline_warning_24)
                    return
                }
                // else purchase is valid
                //if item is purchased and not acknowledged
                if (!purchase.isAcknowledged) {
                    val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                    // Premium is granted only when the acknowledge call reports OK.
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchase)
                } else {
                    // Grant entitlement to the user on item purchase
                    if (!settingsPrefs.getBoolean("is_pro", false)) {
                        savePurchaseValueToPref(true)
                        setPremium()
                    }
                }
            } else if ("rt_premium" == purchase.skus[0] && purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                savePurchaseValueToPref(false)
                setPremium()
                GF.setCustomToast("Purchase is Pending. Please complete Transaction", this, 1, 0, R.drawable.baseline_warning_24)
            } else if ("rt_premium" == purchase.skus[0] && purchase.purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                savePurchaseValueToPref(false)
                setPremium()
                GF.setCustomToast("Purchase Status Unknown", this, 1, 0, R.drawable.baseline_warning_24)
            }
        }
    }

    /**
     * Runs when an acknowledgement completes. On OK it stores premium, updates the views and
     * confirms with a toast.
     */
    var ackPurchase = AcknowledgePurchaseResponseListener { billingResult ->
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            //if purchase is acknowledged
            savePurchaseValueToPref(true)
            setPremium()
            GF.setCustomToast("Item Purchased", this, 1, 0, R.drawable.baseline_info_24)
        }
    }

    /**
     * Returns what Security.verifyPurchase reports for the signed JSON and its signature against
     * the embedded key; an IOException counts as invalid.
     */
    private fun verifyValidSignature(signedData: String, signature: String): Boolean {
        return try {
            Security.verifyPurchase(
                "BASE64_ENCODED_PUBLIC_KEY_PLACEHOLDER",
                signedData, signature
            )
        } catch (e: IOException) {
            false
        }
    }

    /**
     * billingClient is lateinit. If neither checkLicense nor purchase created it, accessing it
     * throws, and the catch absorbs that.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            billingClient.endConnection()
        } catch (ignored: Exception) {
        }
    }

    /**
     * Maps each row id to the measure number stored in its row. Ids 1 and 2 share one number, as
     * do ids 6 and 7, and unknown ids get 0.
     */
    private fun getIndexMeasure(index: Int): Int {
        var outIndex = 0
        when (index) {
            0 -> outIndex = 22
            1, 2 -> outIndex = 19
            3 -> outIndex = 4
            4 -> outIndex = 20
            5 -> outIndex = 10
            6, 7 -> outIndex = 11
            8 -> outIndex = 6
            9 -> outIndex = 26
            10 -> outIndex = 7
            11 -> outIndex = 23
            12 -> outIndex = 21
        }
        return outIndex
    }

    /**
     * Linear interpolation, with y as the known temperature and x as the property: x0 + (y - y0) *
     * (x1 - x0) / (y1 - y0). Example: T = 5 between rows at 0 and 10 with P = 0.5 and 0.7 gives 5
     * * 0.2 / 10 + 0.5 = 0.6.
     */
    private fun interpolate(y: Double, y0: Double, y1: Double, x0: Double, x1: Double): Double {
        return (y - y0) * (x1 - x0) / (y1 - y0) + x0
    }
}
