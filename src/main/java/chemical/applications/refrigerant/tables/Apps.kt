/*
 * Fragment for the apps screen that shows only a banner ad. onCreateView inflates the layout,
 * binds the lateinit adView, reads "is_pro" from the "settings" preferences with false as the
 * default, and passes that flag to set_Ad.
 */
package chemical.applications.refrigerant.tables

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.gms.ads.AdView

class Apps : Fragment() {
    private var root: View? = null
    lateinit var adView : AdView
    val GF : GeneralFunctions = GeneralFunctions()
    private var prefs: SharedPreferences? = null
    private var prefEditor: SharedPreferences.Editor? = null
    private var isPremium : Boolean? = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        root = inflater.inflate(R.layout.apps, container, false)
        loadControls()
        loadPreferences()
        // This call must follow loadControls and loadPreferences, because adView is lateinit and
        // isPremium is set there.
        GF.set_Ad(adView, requireContext(), isPremium!!)
       return root
    }

    private fun loadControls(){adView = root!!.findViewById(R.id.adView)}
    private fun loadPreferences(){prefs = requireActivity().getSharedPreferences("settings", Context.MODE_PRIVATE); prefEditor = prefs!!.edit(); isPremium = prefs!!.getBoolean("is_pro", false)!!}

}
