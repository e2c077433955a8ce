/*
 * Compound view that inflates app_button and reads four string attributes: style, title, package
 * suffix and initials. It shows a logo built from the initials and the title, then wires four
 * click targets. Every click first calls bounceButtonC. Download and rate both open the same store
 * page for the package suffix, and share sends a text message containing the store link.
 */
package chemical.applications.refrigerant.tables

import android.content.Context
import android.content.Intent
import android.content.res.TypedArray
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

class AppButton  @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    private val generalFunctions = GeneralFunctions()
    lateinit var sa : TypedArray
    private var style: String = ""
    private var title : String = ""
    private var appPackage : String = ""
    private var initials : String = ""
    private var iconView : ImageView? = null
    private var container : LinearLayout? = null
    private var titleView : TextView? = null
    private var downloadButton : Button? = null
    private var rateButton : Button? = null
    private var shareButton : Button? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.app_button, this, true)
        // When the view is built from code with no attributes, all four strings keep their empty
        // defaults.
        if (attrs != null) {
            // An absent attribute leaves the empty default.
            sa = context.obtainStyledAttributes(attrs, R.styleable.AppButton, 0, 0)
            style = sa.getString(R.styleable.AppButton_ABStyle) ?: style
            title = sa.getString(R.styleable.AppButton_ABTitle) ?: title
            appPackage = sa.getString(R.styleable.AppButton_ABPackage) ?: appPackage
            initials = sa.getString(R.styleable.AppButton_ABInitials) ?: initials
            sa.recycle()
        }
        iconView = findViewById(R.id.shape)
        container = findViewById(R.id.test)
        titleView = findViewById(R.id.app_title)
        downloadButton = findViewById(R.id.app_download)
        rateButton = findViewById(R.id.app_rate)
        shareButton = findViewById(R.id.app_share)

        iconView!!.setImageDrawable(Theme.getAppLogo(context, initials))
        titleView!!.text = title

        // The icon bounces its parent, which is cast to RelativeLayout, so the layout must keep
        // the icon directly inside a RelativeLayout or the click throws a ClassCastException.
        iconView!!.setOnClickListener { generalFunctions.bounceButtonC(iconView!!.parent as RelativeLayout) }
        downloadButton!!.setOnClickListener { generalFunctions.bounceButtonC(downloadButton!!); goApp(appPackage) }
        rateButton!!.setOnClickListener { generalFunctions.bounceButtonC(rateButton!!); goApp(appPackage) }
        shareButton!!.setOnClickListener { generalFunctions.bounceButtonC(shareButton!!); shareApp(title, appPackage) }
    }

    private fun goApp(b : String){context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=chemical.applications.$b")))}

    private fun shareApp(a : String, b : String)
    {
        try {
            val intent = Intent(Intent.ACTION_SEND)
            intent.type = "text/plain"
            intent.putExtra(Intent.EXTRA_SUBJECT, a)
            val share =  "\n" + context.getString(R.string.recommend_app) + "\n\n"
            // The text is a newline, the recommendation string, a blank line and then the web
            // store URL built from the same prefix and suffix.
            intent.putExtra(Intent.EXTRA_TEXT, share + "https://play.google.com/store/apps/details?id=chemical.applications." + b.trimIndent())
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.choose_one)))
        }
        catch (ignore: Exception) {}
    }

}
