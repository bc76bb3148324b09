/*
 * End-to-end startup tests on the app's activities against the StubServer from ServerTestBase. The
 * first test clears preferences and the database, accepts the terms, and logs in as a buyer. It
 * waits for the goods list and lays it out so that a row can be read, then recreates the activity
 * and checks that a tab switch hides the restored home fragment. The second test checks that the
 * seller and staff accounts reach their own main activities. The third checks that a wrong
 * password keeps the login screen open and shows the server's toast.
 */
package com.velmero.app

import android.app.Activity
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SPUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.velmero.app.buyer.BuyerMainActivity
import com.velmero.app.seller.SellerMainActivity
import com.velmero.app.staff.StaffMainActivity
import com.velmero.app.ui.login.LoginActivity
import com.velmero.app.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import com.dalsazo.data.adapter.dao.FlowerDB
import kotlinx.coroutines.GlobalScope
import org.robolectric.RuntimeEnvironment
import kotlin.concurrent.thread
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.velmero.app.buy.selectTab

@RunWith(RobolectricTestRunner::class)
class StartupTest : ServerTestBase() {

    /**
     * Builds LoginActivity directly, without the splash screen, and submits the form; callers wait
     * for the outcome themselves.
     */
    private fun login(mobile: String, password: String): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.et_account).setText(mobile)
        login.findViewById<EditText>(R.id.et_pwd).setText(password)
        login.findViewById<TextView>(R.id.obt_sign_in).performClick()
        return login
    }

    /**
     * Polls until the activity has started another one; the started intent is consumed afterwards
     * by next or nextStartedActivity.
     */
    private fun waitForStart(from: Activity) =
        waitFor("the next screen") { shadowOf(from).peekNextStartedActivity() != null }

    @Test
    fun firstStartAgreesThenBuyerLandsOnHomeWithTheGoods() {
        // Both stores outlive a test, so they are emptied to bring up the terms dialog and require
        // a fresh login.
        SPUtils.getInstance().clear()
        thread { FlowerDB.getInstance(RuntimeEnvironment.getApplication(), GlobalScope).clearAllTables() }.join()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val terms = ShadowDialog.getLatestDialog()
        terms.findViewById<TextView>(R.id.tv_confirm).performClick()
        waitForStart(splash)
        assertTrue(SPUtils.getInstance().getBoolean("agree_key"))
        val login = next(splash, LoginActivity::class.java)

        login.findViewById<EditText>(R.id.et_account).setText("13800000002")
        login.findViewById<EditText>(R.id.et_pwd).setText("123456")
        login.findViewById<TextView>(R.id.obt_sign_in).performClick()
        waitForStart(login)
        val controller = Robolectric.buildActivity(BuyerMainActivity::class.java, shadowOf(login).nextStartedActivity).setup()
        val main = controller.get()

        val list = main.findViewById<RecyclerView>(R.id.rcv_flower_list)
        waitFor("the goods list") { (list.adapter as BaseQuickAdapter<*, *>).data.isNotEmpty() }
        // Measuring and laying out the list by hand gives it bound view holders to inspect.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)
        // Falls back to the second child when no holder is bound at adapter position 1.
        val first = list.findViewHolderForAdapterPosition(1)?.itemView ?: list.getChildAt(1)
        assertTrue(first.findViewById<TextView>(R.id.tv_flower_name).text.isNotEmpty())

        // Turned: the screen comes back, and switching tabs hides the restored home tab.
        controller.recreate()
        val turned = controller.get()
        // The tab switch runs on the recreated instance, whose fragment manager restored the home
        // fragment under its tag.
        selectTab(turned, 1)
        turned.supportFragmentManager.executePendingTransactions()
        assertTrue(turned.supportFragmentManager.findFragmentByTag(turned.getString(R.string.str_menu_home))!!.isHidden)
    }

    @Test
    fun eachRoleLandsOnItsMainScreen() {
        assertTrue(startAs("13800000001") is SellerMainActivity)
        assertTrue(startAs("13800000003") is StaffMainActivity)
    }

    @Test
    fun wrongPasswordStaysOnLoginWithTheServersMessage() {
        val login = login("13800000002", "000000")
        waitFor("the server's answer") { latestToast() == "密码错误" }
        // A further idle lets any start the answer might trigger run before the check that none
        // happened.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertNull(shadowOf(login).peekNextStartedActivity())
        assertEquals(false, login.isFinishing)
    }
}
