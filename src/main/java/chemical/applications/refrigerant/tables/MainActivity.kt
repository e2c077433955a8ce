/*
 * The main activity sets a fullscreen window with no title, applies the saved theme, and then
 * connects the toolbar, drawer and navigation view to the nav_host_fragment controller. It also
 * restyles the two group headers in the drawer menu. Up presses go through the same
 * AppBarConfiguration, so the drawer and back navigation stay consistent.
 */
package chemical.applications.refrigerant.tables

import android.os.Bundle
import android.text.SpannableString
import android.text.style.TextAppearanceSpan
import android.view.Window
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController

import com.google.android.material.navigation.NavigationView

class MainActivity : AppCompatActivity() {
    private lateinit var appBarConfiguration: AppBarConfiguration
    var drawerLayout: DrawerLayout? = null
    var navView: NavigationView? = null

    val GF = GeneralFunctions()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before any content is set, so this call and the flags
        // come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        super.onCreate(savedInstanceState)
        // The theme is applied before setContentView so that the inflated views pick it up.
        Theme.onActivityCreateSetTheme(this)
        setContentView(R.layout.activity_main)
        setSupportActionBar(findViewById(R.id.toolbar))

        drawerLayout = findViewById(R.id.drawer_layout)
        navView = findViewById(R.id.nav_view)
        val navController = findNavController(R.id.nav_host_fragment)

        // The listed destinations count as top-level, so on them the toolbar shows the drawer
        // button instead of an Up arrow.
        appBarConfiguration = AppBarConfiguration
            .Builder(
                R.id.nav_home,
                R.id.nav_properties,
                R.id.nav_settings,
                R.id.nav_properties_settings,
                R.id.nav_units,
                R.id.nav_premium,
                R.id.nav_about,
                R.id.nav_apps
            )
            .setOpenableLayout(drawerLayout)
            .setFallbackOnNavigateUpListener{
                    // Returning false reports that Up was not handled, which lets
                    // onSupportNavigateUp fall through to super.
                    false
            }
            .build()
        setupActionBarWithNavController(navController, appBarConfiguration)
        navView!!.setupWithNavController(navController)

        val menu = navView!!.menu
        var menuitem = menu.findItem(R.id.G1)
        var s = SpannableString(menuitem.title)
        // The span covers the whole title, from 0 to its length, so the entire group header takes
        // the GroupTitle style.
        s.setSpan(TextAppearanceSpan(this, R.style.GroupTitle), 0, s.length, 0)
        menuitem.title = s
        menuitem = menu.findItem(R.id.G2)
        s = SpannableString(menuitem.title)
        s.setSpan(TextAppearanceSpan(this, R.style.GroupTitle), 0, s.length, 0)
        menuitem.title = s
    }

    /**
     * The controller opens the drawer on top-level destinations or otherwise pops back, and only
     * when it cannot do either does the default handling run.
     */
    override fun onSupportNavigateUp(): Boolean {
        val navController = findNavController(R.id.nav_host_fragment)
        return navController.navigateUp(appBarConfiguration)
                || super.onSupportNavigateUp()
    }
}
