/*
 * A header view inflates its layout into itself, takes an optional title from the TitleSeparator
 * styleable, and shows a logo chosen by the stored "theme_color" option. The logo starts spinning
 * as soon as the view is built and keeps turning for as long as the view exists.
 */
package chemical.applications.refrigerant.tables

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

class Header @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    var root: View? = null
    lateinit var sa: TypedArray

    val GF = GeneralFunctions()

    private var title: String? = null

    private var TV1: TextView? = null
    private var IV1: ImageView? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.header, this, true)

        if (attrs != null) {
            // The typed array is recycled right after the title is read, so sa must not be used
            // afterward.
            sa = context.obtainStyledAttributes(attrs, R.styleable.TitleSeparator, 0, 0)
            title = sa.getString(R.styleable.TitleSeparator_TSTitle)
            sa.recycle()
        }

        TV1 = findViewById(R.id.h_TV1)
        IV1 = findViewById(R.id.h_IV1)

        val SP_O = context.getSharedPreferences("options", Context.MODE_PRIVATE)
        // A missing option falls back to "cherry", so a logo is always requested.
        val theme_color = SP_O.getString("theme_color", "cherry").toString()

        IV1!!.setImageDrawable(Theme.getLogo(context, theme_color))
        // Created without attributes or without a title, the view shows an empty title.
        TV1!!.text = title

        GF.spinView(IV1!!)
    }
}
