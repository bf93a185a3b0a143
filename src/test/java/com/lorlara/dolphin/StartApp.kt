package com.lorlara.dolphin

import android.graphics.Bitmap
import android.graphics.Canvas
import com.lorlara.dolphin.ui.login.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command runs this: the manifest's Application and launcher activity, then the
 * screen the launcher opens. Prints that screen's name and saves a screenshot of it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        Backend.server
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val screen = launch(nextStarted(splash))
        waitUntil { true }
        Thread.sleep(1000)
        waitUntil { true }
        val view = screen.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File(System.getProperty("screenshot") ?: "screenshot.png")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        println("Screen shown: ${screen.javaClass.simpleName}" + (if (popup?.isShowing == true) ", with a popup over it" else "") +
            "; screenshot saved to ${file.absolutePath}")
    }
}
