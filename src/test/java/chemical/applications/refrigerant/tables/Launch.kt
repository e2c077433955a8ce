/*
 * Builds MainActivity the way a launcher start does, fires one drawer item, and builds any
 * activity that item started from the recorded Intent, so its extras carry over. The main looper
 * is drained after each step so that rows computed off the main thread are in place. The visible
 * view tree is then walked for its text and drawn into an ARGB bitmap saved as a PNG.
 */
package chemical.applications.refrigerant.tables

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * Starts the app as its launcher does, under Robolectric, opens the drawer destination named by
 * -Dscreen (nav_home by default), prints the texts the screen shows and writes target/<screen>.png.
 * Run by the README's start command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h780dp-xhdpi")
class Launch {
    @Test
    fun start() {
        val screen = System.getProperty("screen", "nav_home")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var shown: Activity = main
        // getIdentifier gives 0 when the -Dscreen name is not an id in the app package.
        val id = main.resources.getIdentifier(screen, "id", main.packageName)
        if (screen != "nav_home") main.navView!!.menu.performIdentifierAction(id, 0)
        idle()
        // nextStartedActivity is null when the item only swapped a fragment inside MainActivity.
        val started = shadowOf(main).nextStartedActivity
        if (started != null) {
            shown = Robolectric.buildActivity(Class.forName(started.component!!.className) as Class<out Activity>, started).setup().get()
        }
        idle()
        val root = shown.window.decorView
        printTexts(root)
        // Width and height come from the layout pass that setup ran; createBitmap throws if either
        // is 0.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The target folder must already exist, or FileOutputStream throws.
        val file = File("target/$screen.png")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to ${file.absolutePath}")
    }

    // The tables are computed on a worker thread that posts back to the main looper.
    private fun idle() {
        // 20 rounds of 25 ms give the worker about half a second; a slower result is missing from
        // the print and the image.
        repeat(20) {
            Thread.sleep(25)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun printTexts(view: View) {
        // isShown is false when this view or any ancestor is hidden, so a whole hidden branch is
        // skipped.
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
