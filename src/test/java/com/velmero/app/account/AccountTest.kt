/*
 * End-to-end account journeys on the app's activities against the StubServer. Each starts with an
 * empty database and the terms already agreed. They cover declining and accepting the terms and
 * their two links, and automatic sign-in at start for a stored account. They also cover the login
 * input checks and what a login stores, registration with a verify code, and resetting a forgotten
 * password. Helpers drive the screens by filling fields and clicking, poll with waitFor for work
 * finished on other threads, and read tables through raw SQL.
 */
package com.velmero.app.account

import android.app.Activity
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.dalsazo.core.activity.WebViewActivity
import com.dalsazo.data.adapter.dao.FlowerDB
import com.dalsazo.data.adapter.utils.SignUtils
import com.velmero.app.R
import com.velmero.app.ServerTestBase
import com.velmero.app.buyer.BuyerMainActivity
import com.velmero.app.seller.SellerMainActivity
import com.velmero.app.ui.login.LoginActivity
import com.velmero.app.ui.pwd.PwdOpeActivity
import com.velmero.app.ui.pwd.PwdOpeViewModel
import androidx.lifecycle.ViewModelProvider
import com.velmero.app.ui.splash.SplashActivity
import kotlinx.coroutines.GlobalScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class AccountTest : ServerTestBase() {

    private val db get() = FlowerDB.getInstance(RuntimeEnvironment.getApplication(), GlobalScope)

    /** Runs one query on the app's database (off the main thread, as Room wants) and returns the first column. */
    private fun sql(query: String): List<String?> {
        // The list is filled on the worker thread, and join makes those additions visible before
        // it is returned.
        val rows = ArrayList<String?>()
        thread {
            // The cursor is closed by use after the first column of every row has been read.
            db.openHelper.writableDatabase.query(query).use { while (it.moveToNext()) rows.add(it.getString(0)) }
        }.join()
        return rows
    }

    @Before
    fun noStoredLogin() {
        // Runs before each test: an empty database means no stored account, and the agree flag
        // skips the terms dialog.
        thread { db.clearAllTables() }.join()
        SPUtils.getInstance().put("agree_key", true)
    }

    /**
     * Waits for the splash screen to start another activity, then builds it and checks that it is
     * the login screen.
     */
    private fun splashToLogin(): LoginActivity {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitFor("the login screen") { shadowOf(splash).peekNextStartedActivity() != null }
        return next(splash, LoginActivity::class.java)
    }

    private fun signIn(login: Activity, mobile: String, password: String) {
        login.findViewById<EditText>(R.id.et_account).setText(mobile)
        login.findViewById<EditText>(R.id.et_pwd).setText(password)
        login.findViewById<View>(R.id.obt_sign_in).performClick()
    }

    private fun waitForStart(from: Activity) =
        waitFor("the next screen") { shadowOf(from).peekNextStartedActivity() != null }

    // J1
    @Test
    fun termsDeclineClosesTheAppLinksOpenThePagesAndAgreeingIsRemembered() {
        // Clearing preferences removes the agree flag, so this start shows the terms dialog.
        SPUtils.getInstance().clear()
        val declined = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_cancel).performClick()
        assertTrue(declined.isFinishing)
        assertFalse(SPUtils.getInstance().getBoolean("agree_key"))

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val terms = ShadowDialog.getLatestDialog()
        val content = terms.findViewById<TextView>(R.id.tv_content)
        // The terms text carries ClickableSpans. Each is clicked in turn and must open
        // WebViewActivity on a URL containing the matching page name, in span order.
        val links = (content.text as Spanned).getSpans(0, content.text.length, ClickableSpan::class.java)
        assertEquals(2, links.size)
        for ((link, page) in links.zip(listOf("user-agreement", "privacy-policy"))) {
            link.onClick(content)
            val web = next(splash, WebViewActivity::class.java)
            assertTrue(shadowOf(web.findViewById<WebView>(R.id.pw_view)).lastLoadedUrl.contains(page))
        }

        terms.findViewById<TextView>(R.id.tv_confirm).performClick()
        waitForStart(splash)
        assertTrue(SPUtils.getInstance().getBoolean("agree_key"))
        next(splash, LoginActivity::class.java)

        // The next start goes straight on to login, with no new dialog.
        splashToLogin()
        assertSame(terms, ShadowDialog.getLatestDialog())
    }

    // J2
    @Test
    fun storedAccountSignsInAgainAtStartAndRefreshesTheCategories() {
        // A first login stores the seller's row and token, and the category tree is then emptied
        // so that the next start has to fetch it again.
        startAs("13800000001")
        val firstToken = sql("SELECT token FROM flower_user").single()
        thread { db.openHelper.writableDatabase.execSQL("DELETE FROM t_category_tree") }.join()

        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waitForStart(splash)
        next(splash, SellerMainActivity::class.java)
        val token = sql("SELECT token FROM flower_user").single()
        // A different token shows that the start signed in again instead of reusing the stored
        // one, and SignUtils now holds the new token.
        assertNotEquals(firstToken, token)
        assertEquals(SignUtils.mToken, token)
        // The refilled tree has the same row count the login test expects after a fresh login.
        assertEquals(14, sql("SELECT id FROM t_category_tree").size)
    }

    // J3
    @Test
    fun loginChecksPhoneAndPasswordThenStoresUserAndCategories() {
        val login = splashToLogin()
        // Both invalid inputs are rejected before any request: the toasts are asserted at once,
        // without waitFor.
        signIn(login, "1380000", "123456")
        assertEquals("请输入正确的手机号", latestToast())
        signIn(login, "13800000002", "12345")
        assertEquals("密码不能小于6位", latestToast())

        signIn(login, "13800000002", "123456")
        waitForStart(login)
        next(login, BuyerMainActivity::class.java)
        // Exactly one row exists for this mobile, and its token is the one SignUtils holds after
        // login.
        assertEquals(listOf(SignUtils.mToken), sql("SELECT token FROM flower_user WHERE mobile = '13800000002'"))
        assertEquals(14, sql("SELECT id FROM t_category_tree").size)
        assertTrue(sql("SELECT id FROM t_category_attrs").isNotEmpty())
    }

    /**
     * Fills the phone number, requests a code and waits for the password fields, which appear only
     * after the request is accepted.
     */
    private fun codeStep(pwd: PwdOpeActivity, mobile: String) {
        pwd.findViewById<EditText>(R.id.et_account).setText(mobile)
        pwd.findViewById<View>(R.id.obt_sign_in).performClick()
        waitFor("the password fields") { pwd.findViewById<View>(R.id.til_pwd).visibility == View.VISIBLE }
    }

    private fun passwordStep(pwd: PwdOpeActivity, code: String, password: String) {
        pwd.findViewById<EditText>(R.id.et_verification_code).setText(code)
        pwd.findViewById<EditText>(R.id.et_pwd).setText(password)
        pwd.findViewById<EditText>(R.id.et_pwd_again).setText(password)
        pwd.findViewById<View>(R.id.obt_sign_in).performClick()
    }

    // J4
    @Test
    fun registerWithVerifyCodeThenLogIn() {
        val login = splashToLogin()
        login.findViewById<View>(R.id.tv_sign_up).performClick()
        val pwd = next(login, PwdOpeActivity::class.java)
        pwd.findViewById<EditText>(R.id.et_account).setText("13900000009")
        // With the agreement box unticked the request is refused at once, and the password fields
        // stay hidden.
        pwd.findViewById<View>(R.id.obt_sign_in).performClick()
        assertEquals("请先阅读并同意《用户服务协议》和《隐私政策》", latestToast())
        assertEquals(View.GONE, pwd.findViewById<View>(R.id.til_pwd).visibility)

        pwd.findViewById<CheckBox>(R.id.cb_agree).isChecked = true
        codeStep(pwd, "13900000009")
        val countdown = pwd.findViewById<TextView>(R.id.tv_verify_code_num)
        assertEquals("60秒后重新获取", countdown.text.toString())
        // Waiting for the next value shows that the countdown ticks down.
        waitFor("the countdown") { countdown.text.toString() == "59秒后重新获取" }

        // Reads back the code StubServer issued for this number with type 1.
        passwordStep(pwd, server.lastVerifyCode("13900000009", 1), "654321")
        // A successful registration finishes the screen and returns to the login activity, which
        // signs in next.
        waitFor("registration") { pwd.isFinishing }
        assertEquals("注册成功", latestToast())

        signIn(login, "13900000009", "654321")
        waitForStart(login)
        next(login, BuyerMainActivity::class.java)
    }

    // J5
    @Test
    fun resetForgottenPasswordThenLogInWithIt() {
        val login = splashToLogin()
        login.findViewById<View>(R.id.tv_forget_pwd).performClick()
        val pwd = next(login, PwdOpeActivity::class.java)
        codeStep(pwd, "13800000002")
        // Once the countdown has ended (set here, not waited for), a refused resend leaves resend open.
        ViewModelProvider(pwd)[PwdOpeViewModel::class.java].getVerifyCodeCountValue().value = 0
        val resend = pwd.findViewById<TextView>(R.id.tv_verify_code_num)
        // A different number is entered so that the server refuses the resend.
        pwd.findViewById<EditText>(R.id.et_account).setText("13900000001")
        resend.performClick()
        waitFor("the refusal") { latestToast() == "该手机号未注册" }
        // After the refusal the resend stays clickable, so a new code can still be requested.
        assertTrue(resend.isClickable)
        // The registered number is restored, and the code used is the one issued with type 2 by
        // the first request.
        pwd.findViewById<EditText>(R.id.et_account).setText("13800000002")
        passwordStep(pwd, server.lastVerifyCode("13800000002", 2), "654321")
        waitFor("the reset") { pwd.isFinishing }
        assertEquals("重置密码成功", latestToast())

        signIn(login, "13800000002", "654321")
        waitForStart(login)
        next(login, BuyerMainActivity::class.java)
    }
}
