/*
 * Builds SplashActivity with native graphics and idles the main looper so that posted work runs.
 * It then draws the window's decor view into a bitmap and prints each visible non-blank text in
 * its tree. A dialog still showing at that point is printed too and drawn centred over the screen
 * before the PNG is written.
 */
package com.velmero.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.velmero.app.ui.splash.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * README's start command: starts the stand-in server and the manifest's launcher activity under
 * Robolectric, prints the texts on screen and saves a screenshot to target/start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : ServerTestBase() {

    @Test
    fun start() {
        println("stand-in server: ${server.baseUrl()}")
        val activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val screen = activity.window.decorView
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        screen.draw(canvas)
        printTexts(screen)
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { dialog ->
            printTexts(dialog)
            // Centring offset is half the size difference per axis in integer pixels, so a
            // 1080-wide screen and an 880-wide dialog shift it 100 pixels right.
            canvas.translate(((screen.width - dialog.width) / 2).toFloat(), ((screen.height - dialog.height) / 2).toFloat())
            dialog.draw(canvas)
        }
        // use closes the file stream even if compress throws.
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/start.png")
    }

    private fun printTexts(view: View) {
        // A hidden view is skipped along with all of its children.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) (0 until view.childCount).forEach { printTexts(view.getChildAt(it)) }
    }
}
