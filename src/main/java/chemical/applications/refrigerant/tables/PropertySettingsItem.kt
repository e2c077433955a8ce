/*
 * A list row that shows a property title and a check box, inflated from property_settings_item. It
 * is configured from XML attributes when inflated, or later through setPSI. The init block reads
 * the attributes, finds LL1, TV1 and CB1, then pushes the stored state into those views.
 * showChecked and showSelected both update the views and copy the state into the public fields, so
 * the fields always match what is drawn. A click on the box copies its new state into isChecked
 * and forwards it to the registered listener.
 */
package chemical.applications.refrigerant.tables

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.util.AttributeSet
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

class PropertySettingsItem @JvmOverloads  constructor
(mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(mContext, attrs, defStyleAttr) {

  private val generalFunctions = GeneralFunctions()
  lateinit var sa: TypedArray

  // Listener notified when the check box (CB1) is clicked
  interface MyListener{ fun onChecked(isChecked: Boolean?) }
  private var listenerPSI: PropertySettingsItem.MyListener? = null
  fun onCheckedListener(listener: PropertySettingsItem.MyListener?){ listenerPSI = listener }
  fun clearCheckedListener(){ listenerPSI = null }

  private lateinit var layout: LinearLayout
  private lateinit var titleView: TextView
  private var checkBox: CheckBox? = null

  fun getCB1(): CheckBox?{ return checkBox  }
  fun setCB1(Value:CheckBox?){ checkBox = Value }

  fun getGF(): GeneralFunctions{ return generalFunctions }

  //default Values
  var propertyName: String? = ""
  var isSelected: Boolean? = false
  var isChecked: Boolean? = false
  var propertyIndex: Int? = 0

  init{
    LayoutInflater.from(mContext).inflate(R.layout.property_settings_item, this, true)
    // When the view is built in code, attrs is null and the defaults stay: an empty name, not
    // checked, not selected and index 0.
    attrs?.let {
      sa = mContext.obtainStyledAttributes(attrs, R.styleable.PropertySettingsItem, 0, 0)
      propertyName = sa.getString(R.styleable.PropertySettingsItem_PSIName) ?: ""
      isSelected = sa.getBoolean(R.styleable.PropertySettingsItem_PSISelected,false)
      isChecked = sa.getBoolean(R.styleable.PropertySettingsItem_PSIChecked,false)
      propertyIndex = sa.getInt(R.styleable.PropertySettingsItem_PSIIndex,0)
      sa.recycle()
    }

    // The lookups must follow inflation, and the setters below must follow the lookups, because
    // they write to titleView and checkBox.
    layout = findViewById<LinearLayout>(R.id.LL1)
    titleView = findViewById<TextView>(R.id.TV1)
    checkBox = findViewById<CheckBox>(R.id.CB1)

    setPropertyName1(propertyName!!)
    showChecked(isChecked!!)
    showSelected(isSelected!!)
    checkBox!!.setOnClickListener {onCLickCB1()}
  }

  private fun setPropertyName1(pn: String){
    titleView.text = pn
    propertyName = pn
  }


  fun showSelected(isSelected: Boolean){
    if(isSelected){
      val contextThemeWrapper = ContextThemeWrapper(context, context.theme)
      layout.background = VectorDrawableCompat.create(resources, R.drawable.squarcle_b,contextThemeWrapper.theme)

      val value = TypedValue()
      if (context.theme.resolveAttribute(R.attr.lightFont, value, true)) {
        // value now stores the resolved color
        titleView.setTextColor(value.data)
      }

      // The box takes the same resolved color as the title, so both match the highlighted
      // background.
      val colorStateList = ColorStateList.valueOf(value.data)
      checkBox!!.buttonTintList  = colorStateList

    }else{
      layout.background = null

      val value = TypedValue()
      if (context.theme.resolveAttribute(R.attr.normalFont, value, true)) {
        // value now stores the resolved color
        titleView.setTextColor(value.data)
      }

      // A null tint list returns the box to its theme's default tint.
      val colorStateList = null
      checkBox!!.buttonTintList  = colorStateList

    }
    // The parameter shadows the field, so this. is needed to store the state.
    this.isSelected = isSelected
  }

  fun showChecked(isChecked: Boolean){
    checkBox!!.isChecked = isChecked
    this.isChecked = isChecked
  }

  // Selection is applied last, so the colors and background reflect the new selection state.
  fun setPSI (property: String, index: Int, isChecked: Boolean, isSelected: Boolean){
    setPropertyName1(property)
    propertyIndex = index
    showChecked(isChecked)
    showSelected(isSelected)
  }

  private fun onCLickCB1(){
    // The click listener runs after the box has toggled, so this reads and reports the new state.
    isChecked =  checkBox!!.isChecked
    listenerPSI?.onChecked(isChecked)
  }

}
