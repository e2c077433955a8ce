/*
 * Reuses FiveStarsDialog.offer under its own preference key, so this invitation is remembered
 * apart from the rating prompt and opens another package's store page.
 */
package chemical.applications.refrigerant.tables

import android.app.Activity

/**
 * Invites the user to try the maker's units converter, once or whenever force is true.
 */
object UnitsConversor {
    fun tryUnitsConversor(activity: Activity, force: Boolean): Boolean =
        FiveStarsDialog.offer(activity, force, "units_conversor_shown", R.string.units_conversor_title,
            R.string.units_conversor_message, R.string.download, "chemical.applications.units.conversor")
}
