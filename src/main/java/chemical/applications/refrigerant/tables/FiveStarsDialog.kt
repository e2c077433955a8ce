package chemical.applications.refrigerant.tables

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Asks for a rating in the store, once (remembered in the "settings" preferences) or whenever
 * force is true.
 */
object FiveStarsDialog {
    /**
     * True when the dialog is shown, so the caller leaves the back press to it.
     */
    fun rateUs(activity: Activity, force: Boolean): Boolean =
        offer(activity, force, "rate_us_shown", R.string.rate_title, R.string.rate_message, R.string.rate, activity.packageName)

    /**
     * Shows a dialog whose button opens the store page of appPackage, unless key says it was
     * shown before and force is false.
     */
    fun offer(activity: Activity, force: Boolean, key: String, title: Int, message: Int, button: Int, appPackage: String): Boolean {
        val settings = activity.getSharedPreferences("settings", Context.MODE_PRIVATE)
        if (!force && settings.getBoolean(key, false)) return false
        // commit writes the flag synchronously before the dialog appears, so the prompt counts as
        // shown even if the user dismisses it or picks the later button.
        settings.edit().putBoolean(key, true).commit()
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(button) { _, _ ->
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackage")))
            }
            .setNegativeButton(R.string.later, null)
            .show()
        return true
    }
}
