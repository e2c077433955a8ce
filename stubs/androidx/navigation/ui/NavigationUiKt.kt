// Replacement for the navigation-ui-ktx extension functions MainActivity calls (navigation-ui-ktx
// is not served here); each hands on to navigation-ui's NavigationUI.
package androidx.navigation.ui

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import com.google.android.material.navigation.NavigationView

/**
 * Unlike navigation-ui-ktx, configuration has no default built from the graph.
 */
fun AppCompatActivity.setupActionBarWithNavController(navController: NavController, configuration: AppBarConfiguration) =
    NavigationUI.setupActionBarWithNavController(this, navController, configuration)

fun NavigationView.setupWithNavController(navController: NavController) =
    NavigationUI.setupWithNavController(this, navController)

fun NavController.navigateUp(appBarConfiguration: AppBarConfiguration) =
    NavigationUI.navigateUp(this, appBarConfiguration)
