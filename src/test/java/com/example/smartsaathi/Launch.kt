/*
 * Launches MainActivity under Robolectric with native graphics, draws its decor view into a bitmap
 * of the same size, writes it as a PNG to target/screen.png, and prints the URL the WebView last
 * loaded.
 */
package com.example.smartsaathi

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.FileOutputStream
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Starts the app: `mvn test -Dtest=Launch` saves its screen to target/screen.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {
    @Test
    fun launch() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val screen = activity.window.decorView
        // The width and height come from the layout that setup() performs while it takes the
        // activity through resume.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(bitmap))
        FileOutputStream("target/screen.png").use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Loaded " + shadowOf(activity.webView).lastLoadedUrl)
    }
}
