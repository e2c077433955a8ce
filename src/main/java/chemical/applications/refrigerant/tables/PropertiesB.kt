/*
 * Shows a saturated-refrigerant property table for one saturation pressure, with bubble/liquid
 * values beside dew/gas values, and sells a one-time premium unlock that hides ads and opens
 * locked rows. onCreate reads preferences, then on a worker thread solve interpolates every
 * property from the refrigerant's SQLite table into the Double fields. Back on the UI thread,
 * setProperties turns those fields into rows, loadProperties binds them to the RecyclerView with
 * drag-to-reorder and swipe-to-hide, and the billing code updates isPremium. Row order and enabled
 * flags persist under "properties_data", and premium status persists as "is_pro".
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
import android.graphics.drawable.Drawable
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
import java.util.Locale
import kotlin.math.abs

/**
 * Acts as its own PurchasesUpdatedListener, so results of launchBillingFlow come back to
 * onPurchasesUpdated.
 */
class PropertiesB : Activity(), PurchasesUpdatedListener {

    private val GF = GeneralFunctions()

    /**
     * Pressure to look up, read from the "vu1ov" setting; it stays NaN when the setting is absent,
     * and then no table row matches in solve.
     */
    private var VU1OV = Double.NaN
    private lateinit var spO: SharedPreferences
    private lateinit var spS: SharedPreferences
    private lateinit var spP: SharedPreferences
    private lateinit var spU: SharedPreferences
    private lateinit var eS: SharedPreferences.Editor
    /**
     * resultMode, decimals and separator are passed unchanged into every row so the adapter can
     * format values.
     */
    private var resultMode = 0
    private var refrigerant = ""
    private var separator = 0
    private var decimals = 4
    lateinit var adView: AdView
    private lateinit var recyclerView: RecyclerView
    /**
     * Loaded from "is_pro" and changed only through savePurchaseValueToPref; setProperties and
     * setPremium both read it.
     */
    private var isPremium: Boolean = false
    private lateinit var B1: Button
    private lateinit var T1: TextView
    private lateinit var mDBHelper: DatabaseHelper
    private lateinit var mDb: SQLiteDatabase
    /**
     * Rows shown by the adapter; setProperties clears and refills this same list, and the touch
     * callbacks reorder and edit it in place.
     */
    var propertiesList = ArrayList<PropertyAndValueData2>()
    private lateinit var recyclerAdapter: PropertiesRecyclerAdapter3
    private lateinit var billingClient: BillingClient
    /**
     * Defaults to 13 enabled entries with ids 0..12; onCreate replaces it with the saved array.
     */
    var propertiesData: List<PropertiesData> = List(13) { PropertiesData(it, true) }

    /**
     * Every property starts as NaN and keeps that value when solve finds no bracketing rows or
     * throws, so rows then show NaN.
     */
    private var P = Double.NaN
    private var Tf = Double.NaN
    private var Tg = Double.NaN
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

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before setContentView, so this and the fullscreen
        // flags come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window
            .setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        super.onCreate(savedInstanceState)
        // The theme is applied before setContentView so the inflated views pick it up.
        Theme.onActivityCreateSetTheme(this)
        setContentView(R.layout.properties)

        T1 = findViewById<TextView>(R.id.title_actual_measure)
        B1 = findViewById<Button>(R.id.B1)
        recyclerView = findViewById<RecyclerView>(R.id.RV1)
        adView = findViewById<AdView>(R.id.adView)

        // Four preference files are opened, but this activity writes only to "settings" through
        // eS.
        spO = getSharedPreferences("options", MODE_PRIVATE)
        spS = getSharedPreferences("settings", MODE_PRIVATE)
        spP = getSharedPreferences("properties", MODE_PRIVATE)
        spU = getSharedPreferences("units", MODE_PRIVATE)
        eS = spS.edit()

        resultMode = spO.getInt("result_mode", 0)
        decimals = spO.getInt("decimals", 4)
        separator = spO.getInt("separator_mode", 0)
        // The stored value is a string; the "NaN" default parses to Double.NaN instead of
        // throwing.
        VU1OV = java.lang.Double.parseDouble(spS.getString("vu1ov", "NaN")!!)

        isPremium = spS.getBoolean("is_pro", false)

        refrigerant = spS.getString("refrigerant", "R22").toString()

        // Saved list of id and enabled pairs; its order decides the row order in setProperties.
        propertiesData =
            GF.loadPropertiesDataArray(spS, "properties_data")!!

        // purchase reads billingClient, which is only assigned once checkLicense has run on the UI
        // thread.
        B1.setOnClickListener {
            purchase()
        }

        // The database copy and queries run off the main thread; any failure in solve is
        // swallowed, so the UI still builds with whatever fields were set.
        Thread {
            try {
                solve()
            } catch (e: Exception) {
                //
            }

            // View work must run on the UI thread; setProperties has to run before loadProperties
            // because the adapter is built from propertiesList.
            this.runOnUiThread {
                T1.text = "$refrigerant " + getString(R.string.title_bubble_and_dew_line)

                setProperties()
                loadProperties()
                // checkLicense is asynchronous, so setPremium here reflects the stored flag, and
                // the billing callbacks may call setPremium again later.
                checkLicense()
                setPremium()

                // Counts openings of this screen: a stored 4 becomes 5, so the interstitial is
                // requested and 0 is saved; any other count only loads the banner.
                var count = spS.getInt("interstitialCount", 0)

                count++

                if (count == 5) {
                    GF.set_IAd(this, applicationContext, isPremium)
                    GF.set_Ad(adView, applicationContext, isPremium)
                    count = 0

                } else {
                    GF.set_Ad(adView, applicationContext, isPremium)
                }

                // commit writes synchronously, so the counter is saved before the next opening
                // reads it.
                eS.putInt("interstitialCount", count)
                eS.commit()
            }
        }.start()

    }

    /**
     * The activity finishes only when both FiveStarsDialog.rateUs and
     * UnitsConversor.tryUnitsConversor return false.
     */
    override fun onBackPressed() {
        if (!FiveStarsDialog.rateUs(this, false))
            if (!UnitsConversor.tryUnitsConversor(this, false))
                super.onBackPressed()
    }

    override fun onStart() {
        super.onStart()
    }


    override fun onStop() {
        super.onStop()
    }

    /**
     * Builds one row per entry of propertiesData, in its saved order, pairing the first-column
     * value (getIndexValue) with the second-column value (getIndexValue2). labels is indexed by
     * id, so every id must be below the length of the properties string array.
     */
    private fun setProperties() {
        val labels = resources.getStringArray(R.array.properties)
        propertiesList.clear()

        for (data in propertiesData) {
            val id = data.id

            // locked for free users
            val isLocked =
                !isPremium && (id == 2 || id > 11)

            // For free users ids 2 and 12 are locked; all rows keep the enabled flag saved for
            // them.
            propertiesList
                .add(
                    PropertyAndValueData2(
                        id, labels[id],
                        getIndexMeasure(id),
                        getIndexValue(id),
                        getIndexValue2(id),
                        getInputUnit(id),
                        getOutputUnit(id),
                        isLocked,
                        resultMode,
                        decimals,
                        separator,
                        data.isEnabled
                    )
                )
        }


    }

    /**
     * Creates the adapter over propertiesList and attaches an ItemTouchHelper that allows vertical
     * drags and left swipes only.
     */
    private fun loadProperties() {
        recyclerAdapter = PropertiesRecyclerAdapter3(
            this,
            propertiesList
        )

        // When the adapter reports a change, rows are rebuilt from propertiesData and the current
        // fields, then the adapter refreshes.
        recyclerAdapter.setOnItemsChangedListener(object :
            PropertiesRecyclerAdapter3.OnItemsChangedListener {
            override fun onItemsChanged(inString: String) {
                setProperties()
                recyclerAdapter.updateItems()
            }
        })
        // Turning off clipping lets a row being dragged or swiped draw outside its bounds.
        recyclerView.clipToPadding = false
        recyclerView.clipChildren = false
        recyclerView.parent.requestDisallowInterceptTouchEvent(false)
        recyclerView.adapter = recyclerAdapter

        val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(
            ItemTouchHelper.UP or ItemTouchHelper.DOWN,
            ItemTouchHelper.LEFT
        ) {
            // The CLEAR transfer mode erases pixels, so clearCanvas wipes the swipe background
            // instead of painting over it.
            private val clearPaint = Paint().apply {
                xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

            }

            // Each move swaps the two rows, tells the adapter, and saves the new order at once, so
            // the order survives even if the drag never ends cleanly.
            override fun onMove(
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                val fromPosition = viewHolder.adapterPosition
                val toPosition = target.adapterPosition
                // Swapping the list first keeps propertiesList in step with the positions the
                // adapter is told about.
                java.util.Collections.swap(propertiesList, fromPosition, toPosition)
                recyclerView.adapter!!.notifyItemMoved(fromPosition, toPosition)
                GF.savePropertiesDataArray(
                    eS,
                    "properties_data",
                    convertToPropertiesDataList(propertiesList)
                )

                return true
            }

            // A left swipe only clears isEnabled. The row stays in propertiesList and in the saved
            // array, so its position is kept, and the rebound row collapses.
            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                val position = viewHolder.adapterPosition


                if (direction == ItemTouchHelper.LEFT) {
                    // The adapter is told to rebind only this position; the saved array keeps the
                    // row with isEnabled false.
                    propertiesList[position].isEnabled = false
                    GF.savePropertiesDataArray(
                        eS,
                        "properties_data",
                        convertToPropertiesDataList(propertiesList)
                    )
                    recyclerView.adapter?.notifyItemChanged(position)

                }

            }

            // Styles the row while it is held and paints a red delete background with an icon
            // during a left swipe, then lets the base class move the view by dX and dY.
            override fun onChildDraw(
                c: Canvas,
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                dX: Float,
                dY: Float,
                actionState: Int,
                isCurrentlyActive: Boolean
            ) {
                val itemView: View = viewHolder.itemView
                val itemHeight = itemView.bottom - itemView.top
                // dX of 0 with no active touch means the row has settled back, so leftover swipe
                // pixels must be erased.
                val isCanceled = dX == 0f && !isCurrentlyActive

                val tv: TextView = itemView.findViewById(R.id.property)
                val vau: ValueAndUnit3 = itemView.findViewById(R.id.value)
                val lly: LinearLayout = itemView.findViewById(R.id.pv)

                if (dX == 0f) {
                    when {
                        dY < 0 -> {
                            // Swiping up (negative value of dY)
                        }

                        dY == 0f -> {
                            // No swipe (dY is zero)
                        }

                        else -> {
                            // Swiping down (positive value of dY)
                        }
                    }
                }

                // A held row gets the lightFont text colour, the D tint and the squarcle_b
                // background; a released row gets colour C and squarcle_d.
                if (isCurrentlyActive) {
                    val typedValue = TypedValue()
                    if (theme.resolveAttribute(R.attr.lightFont, typedValue, true)) {
                        tv.setTextColor(typedValue.data)
                    }
                    vau.showSelected(true)

                    if (itemView.context.theme.resolveAttribute(R.attr.D, typedValue, true)) {
                        val tintList = ColorStateList.valueOf(typedValue.data)
                        lly.backgroundTintList = tintList

                    }

                    // The drawable is inflated against the active app theme so its theme
                    // attributes resolve to that theme's colours.
                    val wrapper =
                        ContextThemeWrapper(this@PropertiesB, Theme.getActiveTheme(this@PropertiesB))

                    val drawable = VectorDrawableCompat.create(
                        resources, R.drawable.squarcle_b, wrapper.theme
                    );
                    lly.background = drawable

                } else {
                    val typedValue = TypedValue()
                    if (theme.resolveAttribute(R.attr.C, typedValue, true)) {
                        tv.setTextColor(typedValue.data)
                    }
                    vau.showSelected(false)

                    val wrapper =
                        ContextThemeWrapper(this@PropertiesB, Theme.getActiveTheme(this@PropertiesB))

                    val drawable = VectorDrawableCompat.create(
                        resources, R.drawable.squarcle_d, wrapper.theme
                    );
                    lly.background = drawable

                }

                // Erases the strip between right + dX and the right edge, then draws normally and
                // returns before any delete background is painted.
                if (isCanceled) {
                    clearCanvas(
                        c,
                        itemView.right + dX,
                        itemView.top.toFloat(),
                        itemView.right.toFloat(),
                        itemView.bottom.toFloat()
                    )
                    super.onChildDraw(
                        c,
                        recyclerView,
                        viewHolder,
                        dX,
                        dY,
                        actionState,
                        isCurrentlyActive
                    )
                    return
                }


                // The delete background is drawn only for purely horizontal motion toward the
                // left.
                if (dY == 0f) {
                    if (dX < 0f) {

                        // If the drawable is missing its size falls back to 0, but the later
                        // setBounds call needs it to be non-null.
                        val deleteIcon: Drawable? =
                            ContextCompat.getDrawable(this@PropertiesB, R.drawable.baseline_delete_24)
                        val intrinsicWidth = deleteIcon?.intrinsicWidth ?: 0
                        val intrinsicHeight = deleteIcon?.intrinsicHeight ?: 0

                        // Draw the red background and the delete icon
                        val paint = Paint()
                        paint.color =
                            ContextCompat.getColor(
                                this@PropertiesB,
                                android.R.color.holo_red_light
                            )
                        c.drawRect(
                            itemView.right + dX.toInt().toFloat(),
                            itemView.top.toFloat(),
                            itemView.right.toFloat(),
                            itemView.bottom.toFloat(),
                            paint
                        )

                        // The icon is centred vertically and kept as far from the right edge as
                        // from the top: with itemHeight 120 and a 48 px icon the margin is 36, so
                        // the icon spans right - 84 to right - 36.
                        val iconTop = itemView.top + (itemHeight - intrinsicHeight) / 2
                        val iconMargin = (itemHeight - intrinsicHeight) / 2
                        val iconLeft = itemView.right - iconMargin - intrinsicWidth
                        val iconRight = itemView.right - iconMargin
                        val iconBottom = iconTop + intrinsicHeight
                        deleteIcon!!.setBounds(iconLeft, iconTop, iconRight, iconBottom)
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
                super.onChildDraw(
                    c,
                    recyclerView,
                    viewHolder,
                    dX,
                    dY,
                    actionState,
                    isCurrentlyActive
                )
            }

            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
            }

            // c may be null, and then nothing is drawn.
            private fun clearCanvas(c: Canvas?, left: Float, top: Float, right: Float, bottom: Float) {
                c?.drawRect(left, top, right, bottom, clearPaint)
            }


        })

        // Attaching makes the helper listen for touches and call the callbacks above.
        itemTouchHelper.attachToRecyclerView(recyclerView)

    }

    /**
     * Keeps only id and isEnabled in list order, which is the form saved under "properties_data".
     */
    fun convertToPropertiesDataList(propertiesList: ArrayList<PropertyAndValueData2>): List<PropertiesData> {
        return propertiesList.map { PropertiesData(it.id, it.isEnabled) }
    }

    /**
     * Copies or refreshes the database, then walks consecutive row pairs of the refrigerant's
     * table to find the two pressures around P. A match interpolates linearly between them, and an
     * exact match copies that row. Mass-specific volumes and densities are reciprocals, and each Δ
     * value is the absolute liquid-to-vapour difference.
     */
    private fun solve() {
        mDBHelper = DatabaseHelper(this.applicationContext)
        try {
            // The failure is rethrown as an Exception, so the catch around solve() in onCreate
            // handles it.
            mDBHelper.updateDataBase()
        } catch (mIOException: IOException) {
            throw Exception("UnableToUpdateDatabase")
        }

        mDb = mDBHelper.writableDatabase

        // The table name is the refrigerant lowercased with Locale.ROOT, so "R22" queries table
        // r22 in any device locale.
        val refO = refrigerant.lowercase(Locale.ROOT)
        // Two cursors run over the same result so that pvf holds row i while pvg holds row i + 1.
        val pvf = mDb.rawQuery(
            "SELECT P,Tf, Tg, ρf, vg, hf, hg, sf, sg, Cpf, Cpg, CpCvg, cf, cg, μf, μg, Kf, Kg, σ FROM $refO",
            null
        )
        val pvg = mDb.rawQuery(
            "SELECT P,Tf, Tg, ρf, vg, hf, hg, sf, sg, Cpf, Cpg, CpCvg, cf, cg, μf, μg, Kf, Kg, σ FROM $refO",
            null
        )
        // Moving pvg one row ahead sets up the pairing; with one row, or none, the loop makes its
        // single pass with no match.
        pvf.moveToFirst()
        pvg.moveToFirst()
        pvg.moveToNext()

        // The lookup assumes the rows come back in ascending P; the strict comparisons then find
        // the one interval containing P.
        P = VU1OV
        // The loop stops on the first match or when either cursor runs out; a P outside the table,
        // or NaN, leaves every property NaN.
        do {
            val P0f = java.lang.Double.parseDouble(pvf.getString(pvf.getColumnIndex("P")))
            val P1f = java.lang.Double.parseDouble(pvg.getString(pvf.getColumnIndex("P")))

            // Interior point: each column is interpolated between the two rows.
            if (P > P0f && P < P1f) {

                Tf = interpolate(pvf, pvg, "Tf")
                Tg = interpolate(pvf, pvg, "Tg")

                ρf = interpolate(pvf, pvg, "ρf")
                vg = interpolate(pvf, pvg, "vg")
                // Vapour density comes from the vg column and liquid specific volume from ρf: vg =
                // 0.05 gives ρg = 20.
                ρg = 1 / vg
                vf = 1 / ρf

                // The Δ values use abs, so they are non-negative whichever phase is larger.
                ρfg = abs(ρf - ρg)
                vfg = abs(vf - vg)

                hf = interpolate(pvf, pvg, "hf")
                hg = interpolate(pvf, pvg, "hg")
                hfg = abs(hf - hg)

                sf = interpolate(pvf, pvg, "sf")
                sg = interpolate(pvf, pvg, "sg")
                sfg = abs(sf - sg)

                Cpf = interpolate(pvf, pvg, "Cpf")
                Cpg = interpolate(pvf, pvg, "Cpg")
                Cpfg = abs(Cpf - Cpg)

                CpCvg = interpolate(pvf, pvg, "CpCvg")

                cf = interpolate(pvf, pvg, "cf")
                cg = interpolate(pvf, pvg, "cg")

                μf = interpolate(pvf, pvg, "μf")
                μg = interpolate(pvf, pvg, "μg")

                // The Kf, Kg and σ columns are divided by 1000 in all three branches.
                Kf = interpolate(pvf, pvg, "Kf") / 1000.0
                Kg = interpolate(pvf, pvg, "Kg") / 1000.0

                σ = interpolate(pvf, pvg, "σ") / 1000.0

                break
            } else if (P == P0f) {
                // P equals the lower row's pressure, so values are copied from pvf with no
                // interpolation.
                Tf = readDouble(pvf, "Tf")
                Tg = readDouble(pvf, "Tg")

                ρf = readDouble(pvf, "ρf")
                vg = readDouble(pvf, "vg")
                ρg = 1 / vg
                vf = 1 / ρf

                ρfg = abs(ρf - ρg)
                vfg = abs(vf - vg)

                hf = readDouble(pvf, "hf")
                hg = readDouble(pvf, "hg")
                hfg = abs(hf - hg)

                sf = readDouble(pvf, "sf")
                sg = readDouble(pvf, "sg")
                sfg = abs(sf - sg)

                Cpf = readDouble(pvf, "Cpf")
                Cpg = readDouble(pvf, "Cpg")
                Cpfg = abs(Cpf - Cpg)

                CpCvg = readDouble(pvf, "CpCvg")

                cf = readDouble(pvf, "cf")
                cg = readDouble(pvf, "cg")

                μf = readDouble(pvf, "μf")
                μg = readDouble(pvf, "μg")

                Kf = readDouble(pvf, "Kf") / 1000.0
                Kg = readDouble(pvf, "Kg") / 1000.0

                σ = readDouble(pvf, "σ") / 1000.0

                break
            } else if (P == P1f) {
                // P equals the upper row's pressure, so values are copied from pvg.
                Tf = readDouble(pvg, "Tf")
                Tg = readDouble(pvg, "Tg")

                ρf = readDouble(pvg, "ρf")
                vg = readDouble(pvg, "vg")
                ρg = 1 / vg
                vf = 1 / ρf

                ρfg = abs(ρf - ρg)
                vfg = abs(vf - vg)

                hf = readDouble(pvg, "hf")
                hg = readDouble(pvg, "hg")
                hfg = abs(hf - hg)

                sf = readDouble(pvg, "sf")
                sg = readDouble(pvg, "sg")
                sfg = abs(sf - sg)

                Cpf = readDouble(pvg, "Cpf")
                Cpg = readDouble(pvg, "Cpg")
                Cpfg = abs(Cpf - Cpg)

                CpCvg = readDouble(pvg, "CpCvg")

                cf = readDouble(pvg, "cf")
                cg = readDouble(pvg, "cg")

                μf = readDouble(pvg, "μf")
                μg = readDouble(pvg, "μg")

                Kf = readDouble(pvg, "Kf") / 1000.0
                Kg = readDouble(pvg, "Kg") / 1000.0

                σ = readDouble(pvg, "σ") / 1000.0

                break
            }
        } while (pvf.moveToNext() && pvg.moveToNext())
        // The cursors and the database are closed only on this path; an exception earlier leaves
        // them open.
        pvf.close()
        pvg.close()
        mDb.close()
    }

    /**
     * Interpolates column col at the current P between the rows under pvf and pvg.
     */
    private fun interpolate(pvf: Cursor, pvg: Cursor, col: String): Double {
        return interpolate(
            P,
            readDouble(pvf, "P"),
            readDouble(pvg, "P"),
            readDouble(pvf, col),
            readDouble(pvg, col)
        )
    }

    /**
     * Linear interpolation of x against y: with y = 0.15 between 0.1 and 0.2 and x from -20 to
     * -10, it returns 10 × 0.05 / 0.1 - 20 = -15. Equal y0 and y1 would divide by zero.
     */
    private fun interpolate(y: Double, y0: Double, y1: Double, x0: Double, x1: Double): Double {
        return (x1 - x0) * (y - y0) / (y1 - y0) + x0
    }


    /**
     * Values are read as text and parsed; a null or non-numeric cell throws, and onCreate swallows
     * the exception.
     */
    private fun readDouble(c: Cursor, col: String): Double {
        return java.lang.Double.parseDouble(c.getString(c.getColumnIndex(col)))
    }

    /**
     * Unit of each row id as computed by solve; id 8 and unknown ids have an empty unit.
     */
    private fun getDefaultUnit(i: Int): String {
        return when (i) {
            0 -> "°C"
            1 -> "MPa"
            2 -> "MPa"
            3 -> "kg/m³"
            4 -> "m³/kg"
            5 -> "kJ/kg"
            6 -> "kJ/kg•K"
            7 -> "kJ/kg•K"
            9 -> "m/s"
            10 -> "μPa•s"
            11 -> "W/m•K"
            12 -> "N/m"
            else -> ""
        }
    }

    /**
     * The unit each value is expressed in when passed to the row; it matches getDefaultUnit id for
     * id.
     */
    private fun getInputUnit(i: Int): String {
        var str = ""
        when (i) {
            0 -> str = "°C"
            1 -> str = "MPa"
            2 -> str = "MPa"
            3 -> str = "kg/m³"
            4 -> str = "m³/kg"
            5 -> str = "kJ/kg"
            6 -> str = "kJ/kg•K"
            7 -> str = "kJ/kg•K"
            9 -> str = "m/s"
            10 -> str = "μPa•s"
            11 -> str = "W/m•K"
            12 -> str = "N/m"
        }
        return str
    }

    /**
     * A per-row choice "u<id>" wins; otherwise row 0 falls back to the global "temperature_unit"
     * and rows 1 and 2 to "pressure_unit" before the default. For example, row 1 with no "u1" and
     * pressure_unit "kPa" gives "kPa".
     */
    private fun getOutputUnit(i: Int): String {
        return when (i) {
            0 -> spS.getString("u$i", spS.getString("temperature_unit", getDefaultUnit(i)).toString()).toString()
            1 -> spS.getString("u$i", spS.getString("pressure_unit", getDefaultUnit(i)).toString()).toString()
            2 -> spS.getString("u$i", spS.getString("pressure_unit", getDefaultUnit(i)).toString()).toString()
            else -> spS.getString("u$i", getDefaultUnit(i)).toString()
        }
    }

    /**
     * First-column value per row id: liquid or bubble values, with P for ids 1 and 2; id 8 and
     * unknown ids give NaN.
     */
    private fun getIndexValue(i: Int): Double {
        var d = Double.NaN
        when (i) {
            0 -> d = Tf
            1 -> d = P
            2 -> d = P
            3 -> d = ρf
            4 -> d = vf
            5 -> d = hf
            6 -> d = sf
            7 -> d = Cpf
            9 -> d = cf
            10 -> d = μf
            11 -> d = Kf
            12 -> d = σ
        }
        return d
    }

    /**
     * Second-column value per row id: vapour or dew values, including CpCvg for id 8, which has no
     * first-column value.
     */
    private fun getIndexValue2(i: Int): Double {
        var d = Double.NaN
        when (i) {
            0 -> d = Tg
            1 -> d = P
            2 -> d = P
            3 -> d = ρg
            4 -> d = vg
            5 -> d = hg
            6 -> d = sg
            7 -> d = Cpg
            8 -> d = CpCvg
            9 -> d = cg
            10 -> d = μg
            11 -> d = Kg
            12 -> d = σ
        }
        return d
    }

    private fun getIndexValue3(i: Int): Double {
        var d = Double.NaN
        when (i) {
            3 -> d = ρfg
            4 -> d = vfg
            5 -> d = hfg
            6 -> d = sfg
            7 -> d = Cpfg
        }
        return d
    }

    private fun getIndexTag(i: Int): String {
        var str =  resources.getString(R.string.liquid)
        when (i) {
            0 -> str =  resources.getString(R.string.bubble)
            in 1..12 -> {}
            else -> str = ""
        }

        return str
    }

    private fun getIndexTag2(i: Int): String {
        var str =  resources.getString(R.string.gas)
        when (i) {
            0 -> str =  resources.getString(R.string.dew)
            in 1..12 -> {}
            else -> str = ""
        }
        return str
    }

    private fun getIndexTag3(i: Int): String {
        var str = ""
        when (i) {
            0 -> str = ""
            1 -> str = ""
            2 -> str = ""
            3 -> str = "Δρ"
            4 -> str = "Δv"
            5 -> str = "Δh"
            6 -> str = "Δs"
            7 -> str = "ΔCp"
            9 -> str = ""
            10 -> str = ""
            11 -> str = ""
            12 -> str = ""
        }
        return str
    }

    /**
     * Measure code handed to each row, from the row id; unknown ids map to 0.
     */
    private fun getIndexMeasure(i: Int): Int {
        return when (i) {
            0 -> 22
            1 -> 19
            2 -> 19
            3 -> 4
            4 -> 20
            5 -> 10
            6 -> 11
            7 -> 11
            8 -> 6
            9 -> 26
            10 -> 7
            11 -> 23
            12 -> 21
            else -> 0
        }

    }

    /**
     * Connects a new billing client and, once its product query succeeds, checks owned in-app
     * purchases. A failed purchase query clears premium; a successful one sets premium only for a
     * purchased, signature-checked "rt_premium", so no match leaves the stored flag untouched.
     */
    private fun checkLicense() {

        billingClient =
            BillingClient.newBuilder(applicationContext).setListener(this).enablePendingPurchases()
                .build()
        // The connection is asynchronous; everything below runs in callbacks after setup finishes.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    val queryBuilder = SkuDetailsParams.newBuilder()
                    queryBuilder.setSkusList(mutableListOf("rt_premium")).setType("inapp")
                    billingClient.querySkuDetailsAsync(queryBuilder.build()) { result, SuD ->
                        if (result.responseCode == BillingClient.BillingResponseCode.OK && SuD != null) {
                            // Check for already purchased

                            // In App Products
                            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP) { result, purchases ->
                                if (result.responseCode != BillingClient.BillingResponseCode.OK) {
                                    // Any non-OK purchase query is treated as not premium and
                                    // saved.
                                    savePurchaseValueToPref(false)
                                    setPremium()
                                } else {
                                    // Each matching purchase saves true again; duplicates are
                                    // harmless because the same value is written.
                                    for (purchase in purchases) {
                                        if (purchase.skus.contains("rt_premium")
                                            && purchase.purchaseState == Purchase.PurchaseState.PURCHASED
                                            && verifyValidSignature(purchase.originalJson, purchase.signature)
                                        ) {
                                            savePurchaseValueToPref(true)
                                            setPremium()
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
                // This is called when the connection to the billing service is lost.
            }
        })

    }

    /**
     * Premium hides both the purchase button and the banner; otherwise both are shown.
     */
    private fun setPremium() {
        if (isPremium) {
            B1.visibility = View.GONE
            adView.visibility = View.GONE
        } else {
            B1.visibility = View.VISIBLE
            adView.visibility = View.VISIBLE
        }
    }

    /**
     * Updates the in-memory flag first, so setPremium reflects it even if saving throws.
     */
    private fun savePurchaseValueToPref(value: Boolean) {
        isPremium = value
        try {
            eS.putBoolean("is_pro", value)
            eS.commit()
        } catch (e: Exception) {
            //
        }

    }

    /**
     * Reuses the existing client when it is connected; otherwise it builds and connects a new one
     * and starts the purchase only if setup returns OK.
     */
    private fun purchase() {

        if (!billingClient.isReady) {
            billingClient =
                BillingClient.newBuilder(this@PropertiesB).enablePendingPurchases()
                    .setListener(this).build()
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        // The BillingClient is ready. You can query purchases here.
                        initiatePurchase()
                    }
                }

                override fun onBillingServiceDisconnected() {
                    // This is called when the connection to the billing service is lost.
                }
            })
        } else {
            // The BillingClient is ready. You can query purchases here.
            initiatePurchase()

        }
    }

    /**
     * Looks up the premium product and launches the purchase flow for the first result; an empty
     * or null list does nothing.
     */
    private fun initiatePurchase() {
        val skuList: MutableList<String> = ArrayList()
        skuList.add("rt_premium")
        val params =
            SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        billingClient.querySkuDetailsAsync(params.build())
        { billingResponseCode, skuDetailsList ->

            if (billingResponseCode.responseCode == BillingClient.BillingResponseCode.OK) {

                if (skuDetailsList != null && skuDetailsList.size > 0) {
                    val flowParams =
                        BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetailsList[0])
                            .build()
                    billingClient.launchBillingFlow(this@PropertiesB, flowParams)

                }

            }

        }
    }

    /**
     * Results of the purchase flow: OK with purchases goes to handlePurchases, and
     * ITEM_ALREADY_OWNED queries owned purchases and handles them. All other codes, such as a user
     * cancel, are ignored.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: List<Purchase>?
    ) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {

                if (purchases != null) {
                    handlePurchases(purchases)
                }

            }

            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {

                //Restore already purchased items
                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP) { result, purchases ->
                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                        handlePurchases(purchases)
                    }

                }

            }
        }

    }

    /**
     * Checks only the first SKU of each purchase. A purchased item must pass the signature check
     * and is then acknowledged, or granted straight away if already acknowledged. Pending and
     * unspecified states revoke premium and show a toast.
     */
    private fun handlePurchases(purchases: List<Purchase>) {
        for (purchase in purchases) {

            if ("rt_premium" == purchase.skus[0] && purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {

                // A bad signature revokes premium and stops processing the remaining purchases.
                if (!verifyValidSignature(purchase.originalJson, purchase.signature)) {
                    // Invalid purchase
                    // show error to user

                    savePurchaseValueToPref(false)
                    setPremium()
                    GF.setCustomToast(
                        "Error : Invalid Purchase",
                        this,
                        1,
                        0,
                        R.drawable.baseline_warning_24
                    )

                    return
                }

                // acknowledge the purchase if it isn't yet
                if (!purchase.isAcknowledged) {

                    // Premium is granted in ackPurchase only after acknowledgement returns OK.
                    val acknowledgePurchaseParams =
                        AcknowledgePurchaseParams
                            .newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                    billingClient.acknowledgePurchase(
                        acknowledgePurchaseParams.build(),
                        ackPurchase
                    )

                } else {
                    // Already acknowledged: premium is saved only if the stored flag is still
                    // false, avoiding a needless write.
                    if (!spS.getBoolean("is_pro", false)
                    ) {
                        savePurchaseValueToPref(true)
                        setPremium()

                    }

                }

            } else if ("rt_premium" == purchase.skus[0] && purchase.purchaseState == Purchase.PurchaseState.PENDING) {

                // A pending payment is not yet premium, so the flag is cleared until a later
                // update reports it purchased.
                savePurchaseValueToPref(false)
                setPremium()
                GF.setCustomToast(
                    "Purchase is Pending. Please complete Transaction",
                    this,
                    1,
                    0,
                    R.drawable.baseline_warning_24
                )

            } else if ("rt_premium" == purchase.skus[0] && purchase.purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {

                // An unspecified state is treated like a missing purchase.
                savePurchaseValueToPref(false)
                setPremium()

                GF.setCustomToast(
                    "Purchase Status Unknown",
                    this,
                    1,
                    0,
                    R.drawable.baseline_warning_24
                )

            }

        }
    }

    /**
     * Shared acknowledgement callback; only an OK response saves premium, updates the views and
     * shows the success toast.
     */
    var ackPurchase = AcknowledgePurchaseResponseListener { billingResult ->
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {

            savePurchaseValueToPref(true)
            setPremium()
            GF.setCustomToast(
                "Item Purchased",
                this,
                1,
                0,
                R.drawable.baseline_info_24
            )

        }
    }


    /**
     * Delegates to Security.verifyPurchase with a fixed key string and the purchase JSON and
     * signature.
     */
    private fun verifyValidSignature(signedData: String, signature: String): Boolean {
        return try {

            Security.verifyPurchase(

                "YOUR_BASE64_ENCODED_PUBLIC_KEY",

                signedData, signature
            )

        } catch (e: IOException) {
            // An IOException from verification counts as an invalid signature.
            false
        }
    }

    /**
     * Releases the billing connection when the activity goes away.
     */
    override fun onDestroy() {
        super.onDestroy()
        // If billingClient was never assigned, the lateinit access throws and the catch ignores
        // it.
        try {
            billingClient.endConnection()
        } catch (e: Exception) {
        }
    }

}
