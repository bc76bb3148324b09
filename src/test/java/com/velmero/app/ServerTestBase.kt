package com.velmero.app

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.dalsazo.data.adapter.dao.FlowerDB
import com.velmero.app.ui.login.LoginActivity
import com.velmero.app.ui.splash.SplashActivity
import kotlinx.coroutines.GlobalScope
import org.robolectric.RuntimeEnvironment
import kotlin.concurrent.thread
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

    /**
     * The app's start as a user reaches it: SplashActivity with the terms already agreed and no
     * stored login (FlowerDB and SPUtils are singletons that outlive a test), then LoginActivity
     * with the seeded account; returns the role's main activity.
     */
    protected fun startAs(mobile: String, password: String = "123456"): Activity {
        thread { FlowerDB.getInstance(RuntimeEnvironment.getApplication(), GlobalScope).clearAllTables() }.join()
        SPUtils.getInstance().put("agree_key", true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor("the login screen") { shadowOf(splash).peekNextStartedActivity() != null }
        val login = next(splash, LoginActivity::class.java)
        login.findViewById<EditText>(R.id.et_account).setText(mobile)
        login.findViewById<EditText>(R.id.et_pwd).setText(password)
        login.findViewById<View>(R.id.obt_sign_in).performClick()
        waitFor("the main screen") { shadowOf(login).peekNextStartedActivity() != null }
        val intent = shadowOf(login).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val main = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(main, intent).setup().get()
    }

    /** Starts the activity that [from] started last, as Android would. */
    protected fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(cls.name, intent?.component?.className)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }
}
