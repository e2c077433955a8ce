/*
 * Maps the stored colour and light or dark choice to a style resource by name lookup at run time.
 * getActiveTheme reads the colour, getTheme adds the style number, and onActivityCreateSetTheme
 * applies the result. Logos are found the same way, from drawable names.
 */
package chemical.applications.refrigerant.tables

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

/**
 * The app's themes: one style per colour name and theme style, named Tables.<colour>.<style> with
 * spaces turned into underscores (Tables.sky_magenta.1), and one logo per colour (logo_<colour>).
 */
object Theme {
    /**
     * The style of the stored "theme_color" in the stored "theme_style".
     */
    fun getActiveTheme(context: Context): Int {
        val options = context.getSharedPreferences("options", Context.MODE_PRIVATE)
        return getTheme(context, options.getString("theme_color", "cherry").toString())
    }

    /**
     * The style of colourName in the stored theme style (0 light, 1 dark).
     */
    fun getTheme(context: Context, colourName: String): Int {
        val style = context.getSharedPreferences("options", Context.MODE_PRIVATE).getInt("theme_style", 0)
        // getIdentifier finds the style by name at run time, so a colour works only if a matching
        // style resource exists for each style number.
        return context.resources.getIdentifier("Tables." + colourName.replace(" ", "_") + "." + style, "style", context.packageName)
    }

    fun onActivityCreateSetTheme(activity: Activity) {
        // setTheme must run before the activity inflates its views, because views already made
        // keep their old style.
        activity.setTheme(getActiveTheme(activity))
    }

    /**
     * Recreates the running activity, so that onActivityCreateSetTheme gives it the stored theme.
     */
    fun changeToTheme(activity: Activity) {
        activity.recreate()
    }

    fun getLogo(context: Context, colourName: String): Drawable? =
        getDrawable(context, "logo_" + colourName.replace(" ", "_"))

    /**
     * The logo of an app of the Apps list, named app_<initials in lower case>.
     */
    fun getAppLogo(context: Context, initials: String): Drawable? =
        getDrawable(context, "app_" + initials.lowercase())

    private fun getDrawable(context: Context, name: String): Drawable? =
        ContextCompat.getDrawable(context, context.resources.getIdentifier(name, "drawable", context.packageName))
}
