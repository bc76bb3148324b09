package com.velmero.app

import android.app.Activity
import android.os.Looper
import android.widget.TextView
import com.dalsazo.data.adapter.net.api.FlowerRetrofitClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.StubServer

/**
 * Starts the stand-in server for each test and points the app's client and uploader at it.
 */
abstract class ServerTestBase {

    protected val server: StubServer = StubServer.start(0).also {
        System.setProperty(FlowerRetrofitClient.BASE_URL_KEY, it.baseUrl())
        System.setProperty("qiniu.upload.url", it.uploadUrl())
    }

    @After
    fun stopServer() = server.stop()

    /** The app's requests run on other threads: idles the main looper until the condition holds. */
    protected fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
        }
    }

    /** The text of the last toast: utilcode's ToastUtils shows it in a view of its own. */
    protected fun latestToast(): String? =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString()
            ?: ShadowToast.getTextOfLatestToast()

    /** Starts the activity that [from] started last, as Android would. */
    protected fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent?.component?.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }
}
