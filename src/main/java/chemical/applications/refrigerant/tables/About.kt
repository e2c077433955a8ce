/*
 * Fragment for an about screen with a contact button and a banner ad. onCreateView inflates the
 * layout, finds the views, reads the premium flag from the "settings" preferences and passes it to
 * set_Ad, then wires the button to contact. contact builds a plain-text send intent addressed to
 * one recipient and opens it through a chooser.
 */
package chemical.applications.refrigerant.tables

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.google.android.gms.ads.AdView

class About : Fragment() {
    var root: View? = null
    var A1 : Button? = null
    lateinit var adView : AdView
    var prefs: SharedPreferences? = null
    var prefEditor: SharedPreferences.Editor? = null
    val GF : GeneralFunctions = GeneralFunctions()
    var isPremium : Boolean? = false

    /**
     * Order matters: loadControls assigns the lateinit adView and loadPreferences sets isPremium,
     * and set_Ad reads both, so running set_Ad first would throw.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        root = inflater.inflate(R.layout.about, container, false)
        loadControls()
        loadPreferences()
        GF.set_Ad(adView, requireContext(), isPremium!!)
        A1!!.setOnClickListener { contact() }
        return root
    }

    fun loadControls(){A1 = root!!.findViewById(R.id.A01);adView = root!!.findViewById(R.id.adView)}
    /**
     * A missing "is_pro" key reads as false, so ads are requested unless the flag was stored as
     * true.
     */
    fun loadPreferences(){prefs = requireActivity().getSharedPreferences("settings", Context.MODE_PRIVATE); prefEditor = prefs!!.edit(); isPremium = prefs!!.getBoolean("is_pro", false)!!}

    private fun sendEmail(recipient: String, subject: String, message: String) {
        val mIntent = Intent(Intent.ACTION_SEND)
        mIntent.data = Uri.parse("mailto:")
        mIntent.type = "text/plain"
        mIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(recipient))
        mIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
        mIntent.putExtra(Intent.EXTRA_TEXT, message)
        // Any exception from starting the chooser is shown as a long toast with its message
        // instead of propagating.
        try {startActivity(Intent.createChooser(mIntent, "Choose Email Client..."))}
        catch (e: Exception) {Toast.makeText(context, e.message, Toast.LENGTH_LONG).show()}
    }

    fun contact(){
        val subject = getString(R.string.contact_subject)
        val message = getString(R.string.contact_message)
        sendEmail("support@mail.example", subject, message)
    }
}
