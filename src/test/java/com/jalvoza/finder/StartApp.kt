/*
 * Launches whichever activity the launcher intent resolves to, then prints every non-blank text in
 * its window and saves the window as a PNG. Nothing is asserted, so the test passes whenever
 * launch and drawing succeed.
 */
package com.jalvoza.finder

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app as a phone's launcher would, in Robolectric: `mvn test -Dtest=StartApp`.
 * Prints what the main screen shows and saves it as target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // Granted beforehand so the activity starts as if the user had already allowed both.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION)
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // The first resolved launcher activity is used, and first() throws if the manifest
        // declares none.
        val name = app.packageManager.queryIntentActivities(launcher, 0).first().activityInfo.name
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, launcher).setup().get()

        val screen = activity.window.decorView
        println("Screen of $name:")
        texts(screen).filter { it.isNotBlank() }.forEach { println("  $it") }
        // createBitmap rejects a zero width or height, so this relies on setup having already laid
        // out the decor view.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        val file = File("target/start.png")
        // PNG is lossless, so the quality of 100 has no effect, and use closes the stream even if
        // compress throws.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${file.absolutePath} (${screen.width}x${screen.height})")
    }
}
