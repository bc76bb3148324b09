/*
 * Checks the Me tab and the screens it opens, for the buyer account, against the test server. The
 * tab is opened by searching the bottom navigation view and selecting its third item, then waiting
 * until the user's id shows. The tests cover the shown balance and account, the cache, call and
 * info pages, logging out, and opening entries when the server is stopped. They also cover the
 * profile (nick, sex, avatar upload) and changes of the login and pay passwords. Server state is
 * read and changed under the server's lock, and each test checks what the server holds after the
 * UI step.
 */
package com.velmero.app.my

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.dalsazo.core.activity.WebViewActivity
import com.dalsazo.data.adapter.dao.FlowerDB
import com.dalsazo.data.adapter.utils.SignUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.velmero.app.R
import com.velmero.app.ServerTestBase
import com.velmero.app.buyer.BuyerMainActivity
import com.velmero.app.ui.login.LoginActivity
import com.velmero.app.ui.my.MyFragment
import com.velmero.app.ui.my.about.AboutActivity
import com.velmero.app.ui.my.crash.draw.GetCashActivity
import com.velmero.app.ui.my.crash.recharge.RechargeActivity
import com.velmero.app.ui.my.help.HelpActivity
import com.velmero.app.ui.my.profile.ResetLoginPwdActivity
import com.velmero.app.ui.my.profile.ResetPayPwdActivity
import com.velmero.app.ui.my.profile.UserProfileActivity
import kotlinx.coroutines.GlobalScope
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URL
import kotlin.concurrent.thread

@RunWith(RobolectricTestRunner::class)
class MyTest : ServerTestBase() {

    private val buyer = "13800000002"

    /**
     * Returns the live user row, not a copy, so properties added to it change the server's state.
     */
    private fun serverUser(mobile: String): JsonObject = synchronized(server) {
        server.state().getAsJsonArray("users").map { it.asJsonObject }.first { it.get("mobile").asString == mobile }
    }

    /**
     * Depth-first search for the first BottomNavigationView under the view, or null when there is
     * none.
     */
    private fun bottomNav(v: View): BottomNavigationView? =
        v as? BottomNavigationView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { bottomNav(g.getChildAt(it)) } }

    /** The buyer's start, then the Me tab once it shows the user from the stand-in. */
    private fun openMe(): Pair<Activity, View> {
        val main = startAs(buyer)
        val nav = bottomNav(main.window.decorView)!!
        nav.selectedItemId = nav.menu.getItem(2).itemId
        // Idling the main looper lets the tab's fragment be created before it is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val me = (main as FragmentActivity).supportFragmentManager.fragments.first { it is MyFragment }.requireView()
        waitFor("the user's info") { me.findViewById<TextView>(R.id.tv_member).text.isNotEmpty() }
        return main to me
    }

    /**
     * single() fails unless the latest dialog shows exactly one view with the text 确定.
     */
    private fun confirmDialog() {
        val found = ArrayList<View>()
        ShadowDialog.getLatestDialog().window!!.decorView.findViewsWithText(found, "确定", View.FIND_VIEWS_WITH_TEXT)
        found.single().performClick()
    }

    private fun text(a: Activity, id: Int, value: String) = a.findViewById<EditText>(id).setText(value)

    private fun openProfile(main: Activity, me: View): UserProfileActivity {
        me.findViewById<View>(R.id.rl_edit_user_info).performClick()
        return next(main, UserProfileActivity::class.java)
    }

    // J33
    @Test
    fun mePageShowsBalanceAndAccount() {
        val (_, me) = openMe()
        // The balance is text formatted to two decimals, so the assertion compares the exact
        // string.
        waitFor("the balance") { me.findViewById<TextView>(R.id.tv_wallet_value).text == "1000.00" }
        assertEquals("买家小王", me.findViewById<TextView>(R.id.tv_user_name).text)
        assertEquals("ID:2", me.findViewById<TextView>(R.id.tv_member).text)
        assertEquals(View.VISIBLE, me.findViewById<View>(R.id.tv_open_store).visibility)
        // The signer's user id comes from the logged-in user, 2.
        assertEquals("2", SignUtils.mUid)
    }

    // J34
    @Test
    fun clearCacheCallServicePagesAndLogOut() {
        val (main, me) = openMe()
        me.findViewById<View>(R.id.tv_clean).performClick()
        confirmDialog()
        // The confirm starts a loading dialog; the clearing is done once that dialog hides.
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        waitFor("the cache cleared") { !loading.isShowing }

        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE)
        me.findViewById<View>(R.id.tv_call).performClick()
        confirmDialog()
        val call = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:13800000000", call.dataString)

        me.findViewById<View>(R.id.tv_role).performClick()
        val rules = next(main, WebViewActivity::class.java)
        // Each info page opens a WebViewActivity, and the test checks only that the loaded address
        // contains the page's path.
        assertTrue(shadowOf(rules.findViewById<WebView>(R.id.pw_view)).lastLoadedUrl.contains("trading-rules"))

        me.findViewById<View>(R.id.tv_help).performClick()
        val help = next(main, HelpActivity::class.java)
        // Each help entry opens its own web screen from the help screen.
        for ((id, page) in listOf(R.id.tv_free to "disclaimer", R.id.tv_rule to "complaint-rules", R.id.tv_logistics_des to "shipping")) {
            help.findViewById<View>(id).performClick()
            val web = next(help, WebViewActivity::class.java)
            assertTrue(shadowOf(web.findViewById<WebView>(R.id.pw_view)).lastLoadedUrl.contains(page))
        }

        me.findViewById<View>(R.id.tv_about).performClick()
        val about = next(main, AboutActivity::class.java)
        assertEquals(main.getString(R.string.app_name), about.findViewById<TextView>(R.id.tv_app_name).text)
        assertEquals("版本号:1.0", about.findViewById<TextView>(R.id.tv_app_version).text.toString())

        me.findViewById<View>(R.id.tv_quit).performClick()
        confirmDialog()
        // The wait ends once an activity has been started from main; next then checks that it is
        // the login screen.
        waitFor("the login screen") { shadowOf(main).peekNextStartedActivity() != null }
        next(main, LoginActivity::class.java)
        assertTrue(main.isFinishing)
        val tokens = ArrayList<String?>()
        // The database is queried on a separate thread, joined before the assertion, so the tokens
        // list is complete when compared.
        thread {
            FlowerDB.getInstance(RuntimeEnvironment.getApplication(), GlobalScope).openHelper.writableDatabase
                .query("SELECT token FROM flower_user").use { while (it.moveToNext()) tokens.add(it.getString(0)) }
        }.join()
        // Logging out keeps the single user row and clears its token to null.
        assertEquals(listOf<String?>(null), tokens)
    }

    // J33: entries tapped before the user's and the account's replies open screens that close
    @Test
    fun entriesWithoutTheRepliesOpenScreensThatClose() {
        val main = startAs(buyer)
        // The server stops after start-up, so the Me tab's user and account requests fail.
        server.stop()
        val nav = bottomNav(main.window.decorView)!!
        nav.selectedItemId = nav.menu.getItem(2).itemId
        shadowOf(Looper.getMainLooper()).idle()
        val me = (main as FragmentActivity).supportFragmentManager.fragments.first { it is MyFragment }.requireView()
        // The wait ends once the latest dialog, if any, is not showing.
        waitFor("the failed user info") { ShadowDialog.getLatestDialog()?.isShowing != true }
        for ((id, cls) in listOf(R.id.rl_edit_user_info to UserProfileActivity::class.java,
                R.id.tv_title to RechargeActivity::class.java, R.id.tv_get_crash to GetCashActivity::class.java)) {
            me.findViewById<View>(id).performClick()
            // Without the replies each of these screens is started and then finishes at once.
            assertTrue(next(main, cls).isFinishing)
        }
    }

    // J23: a user without a nickname is asked for one, and the screen stays usable
    @Test
    fun profileWithoutANickAsksForOne() {
        // The empty nick is set on the server before the Me tab loads the user.
        synchronized(server) { serverUser(buyer).addProperty("nick_name", "") }
        val (main, me) = openMe()
        val profile = openProfile(main, me)
        profile.findViewById<View>(R.id.obt_save).performClick()
        assertEquals("昵称不能为空", latestToast())
        // The empty nick is refused before any request, so no loading dialog is showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    // J23
    @Test
    fun profileSavesNickSexAndUploadedAvatar() {
        val (main, me) = openMe()
        val profile = openProfile(main, me)
        assertEquals("买家小王", profile.findViewById<EditText>(R.id.et_nick).text.toString())
        // The loaded profile has women selected; tapping men below must make the saved sex 1.
        assertTrue(profile.findViewById<View>(R.id.tv_women).isSelected)

        profile.findViewById<View>(R.id.tv_men).performClick()
        text(profile, R.id.et_nick, "王老板")
        profile.findViewById<View>(R.id.iv_user_head).performClick()
        // The avatar tap starts a picker for result with request code 188; that intent is reused
        // to deliver the result.
        val pick = shadowOf(profile).nextStartedActivityForResult
        assertEquals(188, pick.requestCode)
        val png = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0)
        // The decoded bytes are written to the cache so that the picked media has a real file
        // path, and the upload can later be compared byte for byte.
        val file = File(profile.cacheDir, "head.png").apply { writeBytes(png) }
        // putIntentResult packs the chosen media list into the result intent that the profile
        // screen reads.
        val picked = PictureSelector.putIntentResult(arrayListOf(LocalMedia().apply { path = file.absolutePath }))
        shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, picked)

        profile.findViewById<View>(R.id.obt_save).performClick()
        waitFor("the save") { profile.isFinishing }
        assertEquals("保存成功", latestToast())
        val user = serverUser(buyer)
        assertEquals("王老板", user.get("nick_name").asString)
        assertEquals(1, user.get("sex").asInt)
        val icon = user.get("icon_url").asString
        // The uploaded icon's name starts with the user's id, 2.
        assertTrue(icon, icon.startsWith("http://uploads.example//user_2_"))
        // The stored file is read back from the test server, using the upload address with the
        // upload path swapped for the files path and the icon's path after the host, and it must
        // equal the bytes that were picked.
        val stored = URL(server.uploadUrl().replace("qiniu/upload", "files/") + icon.substringAfter("example//")).readBytes()
        assertArrayEquals(png, stored)
    }

    // J24
    @Test
    fun changeLoginPasswordThenLogInWithIt() {
        val (main, me) = openMe()
        val profile = openProfile(main, me)
        profile.findViewById<View>(R.id.rl_login_pwd).performClick()
        val reset = next(profile, ResetLoginPwdActivity::class.java)
        text(reset, R.id.et_input_old_pwd, "000000")
        text(reset, R.id.et_input_new_pwd, "654321")
        text(reset, R.id.et_input_new_pwd_again, "654321")
        reset.findViewById<View>(R.id.obt_save).performClick()
        // A wrong old password is refused by the server, which answers with a toast.
        waitFor("the check of the old password") { latestToast() == "旧密码输入不对" }

        text(reset, R.id.et_input_old_pwd, "123456")
        reset.findViewById<View>(R.id.obt_save).performClick()
        waitFor("the login screen") { shadowOf(reset).peekNextStartedActivity() != null }
        assertEquals("重置密码成功", latestToast())
        val login = next(reset, LoginActivity::class.java)
        // The new password is saved, and the nick must stay as it was.
        assertEquals("654321", serverUser(buyer).get("password").asString)
        assertEquals("买家小王", serverUser(buyer).get("nick_name").asString)

        text(login, R.id.et_account, buyer)
        text(login, R.id.et_pwd, "654321")
        login.findViewById<View>(R.id.obt_sign_in).performClick()
        waitFor("the main screen") { shadowOf(login).peekNextStartedActivity() != null }
        // Logging in with the new password reaches the buyer's main screen.
        next(login, BuyerMainActivity::class.java)
    }

    // J25
    @Test
    fun setPayPasswordWithVerifyCode() {
        val (main, me) = openMe()
        val profile = openProfile(main, me)
        profile.findViewById<View>(R.id.rl_pay_pwd).performClick()
        val reset = next(profile, ResetPayPwdActivity::class.java)
        reset.findViewById<View>(R.id.tv_verify_code_num).performClick()
        waitFor("the code") { latestToast() == "验证码已发送" }
        // After a code is sent, the button shows a 60-second countdown.
        assertEquals("60秒后重新获取", reset.findViewById<TextView>(R.id.tv_verify_code_num).text.toString())

        text(reset, R.id.et_input_login_pwd, "123456")
        // The code the server last sent to this mobile is typed in, so the check passes.
        text(reset, R.id.et_input_check_code, server.lastVerifyCode(buyer, 3))
        text(reset, R.id.et_input_new_pay_pwd, "654321")
        text(reset, R.id.et_input_new_pay_pwd_again, "654320")
        reset.findViewById<View>(R.id.obt_save).performClick()
        // Mismatched new pay passwords are refused at once with a toast, before any request, so no
        // wait is needed.
        assertEquals("二次输入的支付密码不一致", latestToast())

        text(reset, R.id.et_input_new_pay_pwd_again, "654321")
        reset.findViewById<View>(R.id.obt_save).performClick()
        waitFor("the save") { reset.isFinishing }
        assertEquals("重置支付密码成功", latestToast())
        // The pay code is saved, and the nick must stay as it was.
        assertEquals("654321", serverUser(buyer).get("pay_code").asString)
        assertEquals("买家小王", serverUser(buyer).get("nick_name").asString)
    }
}
