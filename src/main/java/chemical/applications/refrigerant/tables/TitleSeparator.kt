/*
 * A section header, inflated from title_section, that shows a title and an optional left bar. The
 * init block reads TSTitle and TSLeftBar when XML attributes are present, then finds the views and
 * applies both values. set_Title changes only the shown text and leaves the title field unchanged.
 */
package chemical.applications.refrigerant.tables

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

class TitleSeparator @JvmOverloads  constructor
(mContext: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(mContext, attrs, defStyleAttr) {

  lateinit var sa: TypedArray
  private var titleView: TextView? = null
  private var leftBarView: View? = null
  var title: String? = null
  var leftBar: Boolean = false

  fun getTV1(): TextView?{ return titleView }
  fun setTV1(Value: TextView?){ titleView = Value }
  fun getLB1(): View?{ return leftBarView }
  fun setLB1(Value: View?){ leftBarView = Value }

  fun set_Title (t: String){ titleView!!.text = t
  }

  init{
    LayoutInflater.from(mContext).inflate(R.layout.title_section, this, true)
    attrs?.let {
      sa = mContext.obtainStyledAttributes(attrs, R.styleable.TitleSeparator, 0, 0)
      title = sa.getString(R.styleable.TitleSeparator_TSTitle)
      leftBar = sa.getBoolean(R.styleable.TitleSeparator_TSLeftBar, false)
      sa.recycle()
    }
    // These lookups work only after inflate has attached the layout to this view.
    titleView = findViewById(R.id.title)
    leftBarView = findViewById(R.id.LB1)

    // Without a title attribute, or built in code, title is still null here and the title is empty.
    titleView!!.text = title

    // GONE, unlike INVISIBLE, also removes the bar's space, so the title moves left.
    if (leftBar) {
      leftBarView!!.visibility = View.VISIBLE
    } else {
      leftBarView!!.visibility = View.GONE
    }

  }

}
