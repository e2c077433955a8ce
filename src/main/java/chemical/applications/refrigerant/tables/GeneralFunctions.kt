/*
 * Groups stateless helpers for views and activities: building a custom toast with an icon beside
 * text, converting dp to pixels, loading banner and interstitial ads only for non-premium users,
 * running scale and rotation animations, checking a unit string against a fixed list, and storing
 * lists of PropertiesData and Condition as JSON in SharedPreferences. The class has no fields, so
 * every call stands alone and callers may create their own instance. Each save/load pair shares
 * only the preference key passed as arrayName, so a load finds data only under the same key used
 * to save it.
 */
package chemical.applications.refrigerant.tables

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.content.SharedPreferences.Editor
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.animation.ObjectAnimator
import android.view.animation.BounceInterpolator

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.ArrayList

import kotlin.math.roundToInt

/**
 * Suppressing deprecation for the whole class covers deprecated calls such as assigning
 * Toast.view.
 */
@Suppress("DEPRECATION")
class GeneralFunctions {
    /**
     * Builds a horizontal layout with the image first and the text second, pads it on all sides by
     * toast_margin, and shows it as the toast's own view.
     */
    fun setCustomToast(text: String, context: Context, duration: Int, position: Int, imageResId: Int) {
        val layout: LinearLayout
        val image_view: ImageView
        val text_view: TextView
        val toast = Toast(context)

        val padding = context.resources.getDimension(R.dimen.toast_margin)
        // getDimension already returns pixels, and COMPLEX_UNIT_PX leaves the value unchanged, so
        // this only truncates it; for example, 12.6 becomes 12.
        val padding_pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, padding, context.resources.displayMetrics).toInt()

        val separation = context.resources.getDimension(R.dimen.separation_B)
        val separation_pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, separation, context.resources.displayMetrics).toInt()

        layout = LinearLayout(context)
        layout.orientation = LinearLayout.HORIZONTAL
        layout.gravity = Gravity.CENTER
        layout.setPadding(padding_pixels, padding_pixels, padding_pixels, padding_pixels)
        // Wrapping the context in the active theme lets the custom_toast vector drawable resolve
        // theme attributes against that theme.
        val c = ContextThemeWrapper(context, Theme.getActiveTheme(context))
        layout.background = VectorDrawableCompat.create(context.resources, R.drawable.custom_toast, c.theme)

        image_view = ImageView(context)
        var lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // A right margin only separates the icon from the text that follows it.
        lp.setMargins(0, 0, separation_pixels, 0)
        image_view.layoutParams = lp
        image_view.setImageResource(imageResId)

        text_view = TextView(context)
        lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        text_view.text = text
        text_view.layoutParams = lp
        text_view.setTextColor(Color.WHITE)
        // The dimension is already in pixels, so the size is set as PX so that it is not scaled a
        // second time.
        text_view.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.text_toast_size))

        layout.addView(image_view)
        layout.addView(text_view)

        toast.duration = duration
        // The vertical and horizontal bits of CENTER are subsets of the other gravities on each
        // axis, so an axis that position sets keeps it and the other axis is centered; for
        // example, BOTTOM gives bottom-center, and 0 gives full center.
        toast.setGravity(position or Gravity.CENTER, 0, 0)
        toast.view = layout
        toast.show()
    }

    /**
     * Multiplies by the screen density and rounds to the nearest pixel; 16 dp at density 2.75
     * gives 44, and 3 dp at 1.5 gives 4.5, which rounds up to 5.
     */
    fun DpToPX(dp: Int, context: Context): Int {
        return (dp * context.resources.displayMetrics.density).roundToInt()
    }

    /**
     * Premium users get GONE, so the banner takes no layout space; otherwise the SDK is
     * initialized and a fresh request is loaded on each call.
     */
    fun set_Ad(adView: AdView, context: Context, isPremium: Boolean) {
        if (isPremium) {
            adView.visibility = View.GONE
        } else {
            adView.visibility = View.VISIBLE
            MobileAds.initialize(context, {})
            val adRequest = AdRequest.Builder().build()
            adView.loadAd(adRequest)
        }
    }

    /**
     * Nothing happens for premium users; otherwise one interstitial is requested and shown over
     * acti as soon as it loads.
     */
    fun set_IAd(acti: Activity, context: Context, isPremium: Boolean) {
        if (!isPremium) {
            lateinit var mInterAd: InterstitialAd

            MobileAds.initialize(context, {})

            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(context, "ca-app-pub-0000000000000000/0000000000", adRequest, object: InterstitialAdLoadCallback() {
                // A load failure is ignored, so no interstitial appears and nothing is retried.
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {}

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterAd = interstitialAd
                    mInterAd.show(acti)
                }
            })
        }
    }

    /**
     * Grows both axes to 1.1 and bounces them back to 1.0 over 400 ms; the variable is reused for
     * the X animator, and both animators start together.
     */
    fun bounceButtonB(view: View) {
        var scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1.1f, 1.0f)
        scaleY.duration = 400
        scaleY.interpolator = BounceInterpolator()
        scaleY.repeatCount = 0
        scaleY.start()
        scaleY = ObjectAnimator.ofFloat(view, "scaleX", 1.1f, 1.0f)
        scaleY.duration = 400
        scaleY.interpolator = BounceInterpolator()
        scaleY.repeatCount = 0
        scaleY.start()
    }

    /**
     * The same bounce as bounceButtonB, but starting shrunk to 0.8.
     */
    fun bounceButtonC(view: View) {
        var scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.8f, 1.0f)
        scaleY.duration = 400
        scaleY.interpolator = BounceInterpolator()
        scaleY.repeatCount = 0
        scaleY.start()
        scaleY = ObjectAnimator.ofFloat(view, "scaleX", 0.8f, 1.0f)
        scaleY.duration = 400
        scaleY.interpolator = BounceInterpolator()
        scaleY.repeatCount = 0
        scaleY.start()
    }

    /**
     * A short 150 ms press effect from 0.9 to 1.0 with the default interpolator, so there is no
     * bounce.
     */
    fun pressButtonA(view: View) {
        var scaleY = ObjectAnimator.ofFloat(view, "scaleY", 0.9f, 1.0f)
        scaleY.duration = 150
        scaleY.repeatCount = 0
        scaleY.start()
        scaleY = ObjectAnimator.ofFloat(view, "scaleX", 0.9f, 1.0f)
        scaleY.duration = 150
        scaleY.repeatCount = 0
        scaleY.start()
    }

    /**
     * Turns the view one full circle every 10 seconds without end, and nothing here cancels it.
     */
    fun spinView(view: View) {
        val anim = ObjectAnimator.ofFloat(view, "rotation", 0.0f, 360.0f)
        anim.duration = 10000
        anim.repeatCount = ObjectAnimator.INFINITE
        anim.start()
    }

    /**
     * The list is rebuilt on every call, and the match is exact and case-sensitive: "kPa" returns
     * true, while "kpa" or "kPa " returns false.
     */
    fun defaultUnit(unit: String): Boolean {
        val def_units = ArrayList<String>()

        //pressure
        def_units.add("atm")
        def_units.add("bar")
        def_units.add("cmHg")
        def_units.add("kg/cm²")
        def_units.add("kPa")
        def_units.add("MPa")
        def_units.add("psi")

        //temperature
        def_units.add("°C")
        def_units.add("°F")
        def_units.add("K")

        //specific volume
        def_units.add("m³/kg")
        def_units.add("gal/lb")
        def_units.add("ft³/lb")
        def_units.add("ℓ/kg")

        //density
        def_units.add("kg/m³")
        def_units.add("lb/ft³")

        //energy
        def_units.add("BTU/lb")
        def_units.add("cal/kg")
        def_units.add("kJ/kg")

        //specific heat
        def_units.add("BTU/lb•°F")
        def_units.add("kcal/kg•°C")
        def_units.add("kJ/kg•K")

        //velocity
        def_units.add("ft/s")
        def_units.add("m/s")

        //coefficient of thermal expansion
        def_units.add("1/°C")
        def_units.add("1/°F")
        def_units.add("1/K")

        //compressibility
        def_units.add("1/atm")
        def_units.add("1/bar")
        def_units.add("1/cmHg")
        def_units.add("1/kg/cm²")
        def_units.add("1/kPa")
        def_units.add("1/MPa")
        def_units.add("1/psi")

        //dynamic viscosity
        def_units.add("cP")
        def_units.add("kg/m•s")
        def_units.add("lb/ft•s")

        //kinematic viscosity
        def_units.add("cm²/s")
        def_units.add("cS")
        def_units.add("in²/s")
        def_units.add("S")

        //thermal conductivity
        def_units.add("BTU/h•ft•°F")
        def_units.add("W/cm•°C")
        def_units.add("W/m•K")

        //diffusivity
        def_units.add("cm²/min")
        def_units.add("ft²/min")
        def_units.add("m²/min")
        def_units.add("in²/min")

        //surface tension
        def_units.add("dyn/cm")
        def_units.add("N/m")

        //particle size
        def_units.add("\u00b5m")
        def_units.add("nm")

        for (i in 0..<def_units.size) {
            if (unit == def_units[i]) {
                return true
            }
        }
        return false
    }

    /**
     * Serializes the whole list to one JSON string, replacing any earlier value under arrayName;
     * apply writes to disk asynchronously.
     */
    fun savePropertiesDataArray(eS: Editor, arrayName: String, array: List<PropertiesData>) {
        val gson = Gson()
        val json = gson.toJson(array)
        eS.putString(arrayName, json)
        eS.apply()
    }

    /**
     * When the key has never been saved, callers get a default list instead of an empty one.
     */
    fun loadPropertiesDataArray(spS: SharedPreferences, arrayName: String): List<PropertiesData> {
        var array: List<PropertiesData>
        val gson = Gson()
        val json = spS.getString(arrayName, null)
        if (json != null) {
            // The TypeToken keeps the element type, so Gson rebuilds PropertiesData objects rather
            // than generic maps.
            val type = object: TypeToken<List<PropertiesData>>() {}.type
            array = gson.fromJson(json, type)
        } else {
            // The default has 13 entries, with ids 0 through 12 and each one built with true.
            val list = ArrayList<PropertiesData>(13)
            for (i in 0..12) {
                val P_data = PropertiesData(i, true)
                list.add(P_data)
            }
            array = list
        }
        return array
    }

    /**
     * Shows a cancelable dialog with the given title and message, where both buttons only dismiss
     * it.
     */
    fun getCustomDialog(context: Context, title: String, message: String) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setContentView(R.layout.custom_dialog)
        // A transparent window background lets the custom_dialog layout supply the visible shape
        // of the dialog.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // custom_dialog must contain each id with this view type. Otherwise these lookups throw
        // when the dialog is built.
        val header = dialog.findViewById<TitleSeparator>(R.id.titles)
        val show = dialog.findViewById<TextView>(R.id.message)
        val data = dialog.findViewById<EditText>(R.id.data)
        val notes = dialog.findViewById<EditText>(R.id.notes)
        val add = dialog.findViewById<Button>(R.id.accept)
        val cancel = dialog.findViewById<Button>(R.id.cancel)

        header.set_Title(title)
        show.text = message

        add.setOnClickListener {
            dialog.dismiss()
        }

        cancel.setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

    fun saveConditionArray(eS: Editor, arrayName: String, array: List<Condition>) {
        val gson = Gson()
        val json: String = gson.toJson(array)
        eS.putString(arrayName, json)
        // commit writes synchronously and blocks the caller, unlike the apply used by
        // savePropertiesDataArray.
        eS.commit()
    }

    /**
     * A missing key yields an empty list, unlike the 13-entry default used for PropertiesData.
     */
    fun loadConditionArray(spS: SharedPreferences, arrayName: String): List<Condition> {
        val array: List<Condition>
        val gson = Gson()
        val json = spS.getString(arrayName, null)
        if (json != null) {
            val type = object: TypeToken<List<Condition>>() {}.type
            array = gson.fromJson(json, type)
        } else {
            array = emptyList()
        }
        return array
    }
}
