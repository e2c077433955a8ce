/*
 * Compound view that wraps one CheckBox and forwards taps and long presses to a single optional
 * listener. setCB sets the label and state and keeps the label in property.
 */
package chemical.applications.refrigerant.tables

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.LinearLayout

class Checkbox @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    var CB: CheckBox? = null
    var property = ""
    init {
        LayoutInflater.from(context).inflate(R.layout.checkbox, this, true)
        CB = findViewById(R.id.CB)
        // The click listener runs after the toggle, so isChecked is the new state.
        CB!!.setOnClickListener { if (null != checkedTextViewListener) { checkedTextViewListener!!.onCheckedUpdated(CB!!.isChecked) } }
        // Returning true consumes the long press, so no click or toggle follows it.
        CB!!.setOnLongClickListener { checkedTextViewListener?.onLongClick(); true }
    }

    interface MyListener { fun onCheckedUpdated(value: Boolean); fun onLongClick() }
    private var checkedTextViewListener: MyListener? = null
    private fun clearCustomObjectListener() { this.checkedTextViewListener = null }
    fun setCustomObjectListener(listener: MyListener?)
    { this.checkedTextViewListener = listener }
    /**
     * Setting isChecked from code does not fire the click listener, so no listener is notified
     * here.
     */
    fun setCB(title : String, checked : Boolean) { property = title; CB!!.text = title ; CB!!.isChecked = checked }

}
