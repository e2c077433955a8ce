/*
 * Shows a reorderable, toggleable list of property entries and saves its order and enabled flags
 * in the "settings" preferences under "properties_data". onCreateView inflates the layout and
 * wires the menu, reset and instructions buttons. Each onResume rereads the preferences, shows or
 * hides the optional buttons, rebuilds the list and adapter, attaches a fresh drag helper and
 * passes the ad view to GF. Both a drag move and an adapter change callback write the whole
 * current list back through GF, so the stored order always follows propertiesList. Reset is
 * offered only when the stored premium flag is set.
 */
package chemical.applications.refrigerant.tables

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.google.android.gms.ads.AdView

import java.util.Collections

class PropertiesSettings: Fragment() {
    private lateinit var recyclerAdapter: PropertiesSettingsRecyclerAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var adView: AdView
    private lateinit var root: View
    /**
     * Created anew on each reset tap by a premium user; RE and CA are looked up inside it, not in
     * root.
     */
    private var DI: Dialog? = null
    private var BT1: ImageButton? = null
    private var BT2: ImageButton? = null
    private var RE: Button? = null
    private var CA: Button? = null
    private var B1: Button? = null
    private var B2: Button? = null
    private var HB1: Button? = null
    private var spS: SharedPreferences? = null
    private var spO: SharedPreferences? = null
    /**
     * Editor for the "settings" preferences, filled in loadPreferences; every save and the reset
     * go through it, so onResume must run before any drag or reset.
     */
    private var eS: SharedPreferences.Editor? = null
    private var eO: SharedPreferences.Editor? = null
    private val GF = GeneralFunctions()
    private var isPremium: Boolean = false
    private var showInstructions: Boolean = true
    private var showMenuButton: Boolean = true
    /**
     * Shared by the adapter and the touch helper: swaps change it in place, and each save
     * serialises this list.
     */
    var propertiesList = ArrayList<PropertiesData>()
    private var touchHelper: ItemTouchHelper? = null


    /**
     * Default of 13 entries with ids 0 to 12, all enabled; loadPreferences replaces it on every
     * resume.
     */
    var propertiesData = List(13){
        PropertiesData(it, true)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        root = inflater.inflate(R.layout.properties_settings, container, false)
        // Must run before the listeners below, because B1, B2 and HB1 are dereferenced with !!.
        loadControls()
        B1!!.setOnClickListener {
            openMenu()
        }
        B2!!.setOnClickListener {
            restoreSettings()
        }
        HB1!!.setOnClickListener {
            var instructions = "1. " + resources.getString(R.string.i6) + "\n\n"
            instructions += "2. " + resources.getString(R.string.i7)
            GF.getCustomDialog(requireContext(), resources.getString(R.string.instructions), instructions)
        }
        return root
    }
    override fun onResume() {
        super.onResume()
        // The visibility flags and the property data are read here, so this call has to come
        // before setOptionalControls and loadProperties.
        loadPreferences()
        setOptionalControls()
        loadProperties()
        GF.set_Ad(adView, requireContext(), isPremium)
    }

    private fun loadControls(){
        B1 = root.findViewById(R.id.B1)
        B2 = root.findViewById(R.id.B2)
        HB1 = root.findViewById(R.id.HB1)
        recyclerView = root.findViewById(R.id.RV1)
        adView = root.findViewById(R.id.adView)
    }

    private fun loadPreferences(){
        spS = requireActivity().getSharedPreferences("settings", Context.MODE_PRIVATE)
        spO = requireActivity().getSharedPreferences("options", Context.MODE_PRIVATE)
        eO = spO?.edit()
        eS = spS?.edit()
        // A missing key counts as not premium, which blocks the reset dialog.
        isPremium = spS!!.getBoolean("is_pro", false)
        showInstructions = spO!!.getBoolean("show_instructions", true)
        showMenuButton = spO!!.getBoolean("show_menu_button", true)
        // The !! throws a NullPointerException if GF returns null for this key.
        propertiesData = GF.loadPropertiesDataArray(spS!!, "properties_data")!!
    }
    private fun restoreSettings(){
        GF.bounceButtonB(B2!!)
        // A non-premium user only gets a toast; no dialog is created.
        if(!isPremium){
            GF.setCustomToast(getString(R.string.feature_disable), requireContext(), Toast.LENGTH_LONG, 0, R.drawable.baseline_info_24)
        }else {
            DI = Dialog(requireContext())
            DI?.requestWindowFeature(Window.FEATURE_NO_TITLE)
            DI?.setCancelable(true)
            DI?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            DI?.setContentView(R.layout.reset)
            RE = DI?.findViewById(R.id.reset)
            CA = DI?.findViewById(R.id.cancel)
            RE!!.setOnClickListener {
                // The saved order and flags are removed from the settings preferences. commit
                // writes synchronously, so the reload below already falls back to the defaults.
                eS!!.remove("properties_data")
                eS!!.commit()
                // Reloading pulls the data again through GF, and the list view is rebuilt from it.
                loadPreferences()
                loadProperties()
                DI!!.dismiss()
            }
            CA!!.setOnClickListener {
                DI!!.dismiss()
            }
            DI!!.show()
        }
    }

    private fun loadProperties(){
        // The list object is cleared and refilled, not replaced, so it stays the same instance the
        // earlier helper and listener captured.
        propertiesList.clear()
        for (data in propertiesData) {
            propertiesList.add(data)
        }
        // A new adapter is created on every call, so the adapter's own state does not carry over
        // between resumes.
        recyclerAdapter = PropertiesSettingsRecyclerAdapter(requireContext(), propertiesList)

        recyclerAdapter.setOnItemsChangedListener(object : PropertiesSettingsRecyclerAdapter.OnItemsChangedListener {
            override fun onItemsChanged(inString: String) {
                // The string argument is ignored; the whole list is saved on any change the
                // adapter reports.
                GF.savePropertiesDataArray(eS!!, "properties_data", convertToPropertiesDataList(propertiesList))
            }
        })

        recyclerView.apply {
            clipToPadding = false
            clipChildren = false
            parent.requestDisallowInterceptTouchEvent(false)
            adapter = recyclerAdapter
        }

        // Rows can be dragged up or down to reorder them.
        val itemTouchHelperCallback = object : ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP or ItemTouchHelper.DOWN, ItemTouchHelper.LEFT) {
            private val clearPaint = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR) }

            override fun onMove(
                recyclerView: RecyclerView,
                source: RecyclerView.ViewHolder,
                target: RecyclerView.ViewHolder
            ): Boolean {
                // Positions come from the adapter at move time; each callback moves a row by one
                // step as it passes a neighbour.
                val sourcePosition = source.adapterPosition
                val targetPosition = target.adapterPosition

                // Swap items in the list
                Collections.swap(propertiesList, sourcePosition, targetPosition)
                recyclerView.adapter!!.notifyItemMoved(sourcePosition, targetPosition)
                // Saving happens after every single step, so dragging a row from position 0 to 3
                // writes the list three times.
                GF.savePropertiesDataArray(eS!!, "properties_data", convertToPropertiesDataList(propertiesList))
                return true
            }

            override fun onChildDraw(
                canvas: Canvas,
                recyclerView: RecyclerView,
                viewHolder: RecyclerView.ViewHolder,
                dX: Float,
                dY: Float,
                actionState: Int,
                isCurrentlyActive: Boolean
            ) {
                val itemView = viewHolder.itemView
                val TV: TextView = itemView.findViewById(R.id.TV1)
                val CB: CheckBox = itemView.findViewById(R.id.CB1)
                val LL: LinearLayout = itemView.findViewById(R.id.LL1)
                // The highlight applies only while the user actively drags vertically with no
                // horizontal offset, e.g. dX 0 and dY 40 highlights, but dX -20 or release falls
                // to the else branch.
                if (isCurrentlyActive && dX == 0f && dY != 0f ) {
                    val typedVal = TypedValue()
                    if (context!!.theme.resolveAttribute(R.attr.lightFont, typedVal, true)) {
                        TV.setTextColor(typedVal.data)
                    }
                    // The checkbox tint uses the same colour as the text, taken from the lightFont
                    // attribute.
                    val colorStateList = ColorStateList.valueOf(typedVal.data)
                    CB.buttonTintList = colorStateList
                    val tempTypedValue = TypedValue()
                    if (itemView.context.theme.resolveAttribute(R.attr.D, tempTypedValue, true)) {
                        val colorStateList = ColorStateList.valueOf(tempTypedValue.data)
                        LL.backgroundTintList = colorStateList
                    }
                    // The rounded background is inflated against the app's active theme so its
                    // colours match that theme.
                    val contextWrapper = ContextThemeWrapper(context!!, Theme.getActiveTheme(context!!))
                    LL.background = VectorDrawableCompat.create(context!!.resources, R.drawable.squarcle_b, contextWrapper.theme)
                } else{
                    // Undoes the drag styling: normal font colour, default checkbox tint and no
                    // background.
                    val typedVal = TypedValue()
                    if (context!!.theme.resolveAttribute(R.attr.normalFont, typedVal, true)) {
                        TV.setTextColor(typedVal.data)
                    }
                    CB.buttonTintList = null
                    LL.background = null
                }
                // Passing 0f as dX keeps the row from moving sideways while still tracking
                // vertical movement.
                super.onChildDraw(canvas, recyclerView, viewHolder, 0f, dY, actionState, isCurrentlyActive)
            }

            override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                super.clearView(recyclerView, viewHolder)
            }

            private fun clearCanvas(c: Canvas?, left: Float, top: Float, right: Float, bottom: Float) {
                c?.drawRect(left, top, right, bottom, clearPaint)
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
            }
        }

        // loadProperties runs on every resume and after a reset, so the previous helper is detached.
        touchHelper?.attachToRecyclerView(null)
        touchHelper = ItemTouchHelper(itemTouchHelperCallback)
        touchHelper!!.attachToRecyclerView(recyclerView)
    }

    fun convertToPropertiesDataList(propertiesList: ArrayList<PropertiesData>): List<PropertiesData> {
        // Builds new PropertiesData objects with the same id and flag, so the saved list does not
        // share instances with propertiesList.
        return propertiesList.map { PropertiesData(it.id, it.isEnabled) }
    }

    private fun setOptionalControls(){
        // Both flags come from the "options" preferences and default to visible when unset.
        if(showInstructions) HB1!!.visibility = View.VISIBLE else HB1!!.visibility = View.GONE
        if(showMenuButton) B1!!.visibility = View.VISIBLE else B1!!.visibility = View.GONE
    }

    private fun openMenu() {
        GF.bounceButtonB(B1!!)
        try {
            // Any exception is swallowed, so the button only animates if the activity has no
            // drawer_layout or opening the drawer fails.
            val drawerLayout = requireActivity().findViewById<DrawerLayout>(R.id.drawer_layout)
            drawerLayout.openDrawer(Gravity.LEFT)
        }catch (_: Exception){}
    }

}
