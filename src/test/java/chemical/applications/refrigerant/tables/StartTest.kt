/*
 * Starts MainActivity as the launcher does and checks that the navigation controller lands on
 * nav_home with an action bar and a drawer, that stored theme_color and theme_style choose the
 * theme, that every drawer item reaches its screen, and that Theme.changeToTheme applies a newly
 * stored colour. Themes are compared by resolving one attribute with colour() on the activity and
 * on a ContextThemeWrapper of the expected style.
 */
package chemical.applications.refrigerant.tables

import android.text.Spanned
import android.text.style.TextAppearanceSpan
import android.view.ContextThemeWrapper
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.findNavController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherStartShowsToolbarDrawerAndHome() {
        val main = startMain()
        assertEquals(R.id.nav_home, main.findNavController(R.id.nav_host_fragment).currentDestination!!.id)
        assertTrue(main.screen() is Home)
        assertNotNull(main.supportActionBar)
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Opening without animation lets one idle leave the drawer fully open.
        drawer.openDrawer(GravityCompat.START, false)
        idle()
        assertTrue(drawer.isDrawerOpen(GravityCompat.START))
        for (group in listOf(R.id.G1, R.id.G2)) {
            // Group titles must be Spanned, or the cast fails, and must carry exactly one
            // TextAppearanceSpan.
            val title = main.navView!!.menu.findItem(group).title as Spanned
            assertEquals(1, title.getSpans(0, title.length, TextAppearanceSpan::class.java).size)
        }
    }

    @Test
    fun startsInTheStoredTheme() {
        prefs("options").edit().putString("theme_color", "green").putInt("theme_style", 1).commit()
        val main = startMain()
        // theme_color green with theme_style 1 is expected to give the style Tables_green_1.
        val green = ContextThemeWrapper(app, R.style.Tables_green_1)
        assertEquals(colour(green, R.attr.C), colour(main, R.attr.C))
        assertEquals(colour(green, R.attr.normalFont), colour(main, R.attr.normalFont))
        // Comparing with style 0 shows that theme_style itself changes normalFont, not only
        // theme_color.
        assertNotEquals(colour(ContextThemeWrapper(app, R.style.Tables_green_0), R.attr.normalFont), colour(main, R.attr.normalFont))
    }

    @Test
    fun eachDrawerItemOpensItsDestination() {
        val main = startMain()
        val screens = listOf(R.id.nav_settings to Settings::class.java, R.id.nav_properties_settings to PropertiesSettings::class.java,
            R.id.nav_units to Units::class.java, R.id.nav_premium to Premium::class.java, R.id.nav_about to About::class.java,
            R.id.nav_apps to Apps::class.java, R.id.nav_home to Home::class.java)
        // Each open leaves MainActivity on that destination; nav_home comes last to return to the
        // start.
        for ((item, screen) in screens) assertEquals(screen, main.open(item).screen().javaClass)
        // nav_properties starts the separate Properties activity instead of swapping a fragment.
        main.open(R.id.nav_properties)
        assertEquals(Properties::class.java.name, nextStarted()!!.component!!.className)
    }

    @Test
    fun changeToThemeGivesTheRunningActivityTheNewTheme() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Stored only after the activity is up, so the new colour can only come from
        // changeToTheme.
        prefs("options").edit().putString("theme_color", "blue").commit()
        Theme.changeToTheme(controller.get())
        idle()
        assertEquals(colour(ContextThemeWrapper(app, R.style.Tables_blue_0), R.attr.C), colour(controller.get(), R.attr.C))
    }
}
