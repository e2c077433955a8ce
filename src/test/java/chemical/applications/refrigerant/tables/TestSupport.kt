/*
 * Helpers shared by the Robolectric tests: they reach the Application and its preferences, start
 * MainActivity and drive its drawer, open a table activity for a stored refrigerant and value, and
 * drain the main looper so that results posted by worker threads can be seen. idle must follow any
 * action whose effect is posted instead of done at once. The other helpers read what Robolectric
 * records, such as started intents, toasts and dialogs, or reach into views and the list's touch
 * helper.
 */
package chemical.applications.refrigerant.tables

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

val app: Application get() = RuntimeEnvironment.getApplication()

fun prefs(name: String): SharedPreferences = app.getSharedPreferences(name, Context.MODE_PRIVATE)

/**
 * commit writes at once, so it must run before the screen that reads is_pro is created.
 */
fun setPremium(premium: Boolean) = prefs("settings").edit().putBoolean("is_pro", premium).commit()

/** Runs what the main looper holds, giving worker threads (the tables' solve) time to post. */
fun idle() = repeat(5) {
    Thread.sleep(10)
    // The sleep lets a worker thread post; idleFor then runs the tasks that are due and advances
    // the looper clock 20 ms, so one idle gives about 50 ms of real time and 100 ms of looper
    // time.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
}

fun startMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/** Opens a drawer destination as a tap on its menu item does. */
fun MainActivity.open(item: Int): MainActivity {
    // The navigation runs on the main looper, hence idle before returning.
    navView!!.menu.performIdentifierAction(item, 0)
    idle()
    return this
}

fun MainActivity.screen(): Fragment =
    supportFragmentManager.findFragmentById(R.id.nav_host_fragment)!!.childFragmentManager.fragments[0]

fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

/** The text of the latest custom toast of GeneralFunctions.setCustomToast. */
fun toastText(): String = ((ShadowToast.getLatestToast().view as ViewGroup).getChildAt(1) as TextView).text.toString()

fun colour(context: Context, attr: Int): Int {
    val value = TypedValue()
    context.theme.resolveAttribute(attr, value, true)
    // resolveRefs true follows references to the final value; an attribute the theme does not
    // define leaves data at 0.
    return value.data
}

/** Opens a saturation table for the stored refrigerant and value, and waits for its rows. */
fun <T : Activity> table(type: Class<T>, refrigerant: String, value: String): T {
    // vu1ov holds the input value the table solves for.
    prefs("settings").edit().putString("refrigerant", refrigerant).putString("vu1ov", value).commit()
    val activity = Robolectric.buildActivity(type).setup().get()
    val rows = activity.findViewById<RecyclerView>(R.id.RV1)
    // Waits up to 300 idle rounds, about 15 s of sleep, for the first row; a table that never
    // fills is returned empty.
    repeat(300) { if (rows.childCount == 0) idle() }
    return activity
}

/** The callback of the ItemTouchHelper a screen attached to its list: its drag and swipe code. */
fun touchCallback(list: RecyclerView): ItemTouchHelper.Callback {
    // Reads ItemTouchHelper's private mCallback field by reflection, so it depends on that
    // library's field name.
    val field = ItemTouchHelper::class.java.getDeclaredField("mCallback")
    field.isAccessible = true
    // The helper attaches itself as an item decoration; this expects it to be the list's first
    // one.
    return field.get(list.getItemDecorationAt(0)) as ItemTouchHelper.Callback
}

/**
 * Throws when the position is not laid out.
 */
fun holder(list: RecyclerView, position: Int): RecyclerView.ViewHolder = list.findViewHolderForAdapterPosition(position)!!

fun texts(view: View): List<String> =
    if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else if (view is TextView && view.isShown) listOf(view.text.toString()) else emptyList()
