/*
 * Boots the app under Robolectric with native graphics and saves a picture of the first screen.
 * The activity class comes from the package manager's launch intent, so it follows the manifest.
 * setup runs create, start, resume and makes the window visible, and idling the main looper then
 * runs work posted during start. The activity's window and, if one is showing, the latest dialogue
 * are drawn onto one bitmap.
 */
package com.melrovio.app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.FileOutputStream

/**
 * Starts the app as a phone would: the Application from the manifest, then the package's launch
 * activity, created, started and resumed, and writes what the screen shows to target/screen.png.
 * Not a test of its own: `mvn -q test -Dtest=AppStart -Drobolectric.logging=stdout` (README).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // asSubclass fails early if the manifest's launcher class is not an Activity.
        val activity = Robolectric.buildActivity(Class.forName(launch.component!!.className).asSubclass(Activity::class.java), launch).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        screen.draw(canvas)
        // A dialogue has its own window and is not in the activity's decor view, so it is drawn
        // centred on top; a 300-wide dialogue on a 480-wide screen starts at x = 90.
        ShadowDialog.getLatestDialog()?.window?.decorView?.let { dialogue ->
            canvas.translate((screen.width - dialogue.width) / 2f, (screen.height - dialogue.height) / 2f)
            dialogue.draw(canvas)
        }
        // The target folder must already exist; PNG is lossless, so the quality of 100 is ignored.
        FileOutputStream("target/screen.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: target/screen.png (${screen.width}x${screen.height})")
    }
}
