/*
 * Drives the staff screens through Robolectric, signing in with startAs, following each screen
 * that opens with next and polling with waitFor until data from the server has arrived. The row
 * and refund helpers are shared by both tests: row waits for a list to fill and lays it out so its
 * rows can be tapped, and refund presses the refund action and waits out its loading dialog. One
 * test goes from a cabinet number query through an order to its refund and then logs out. The
 * other opens the refund screen from the pending and the handled customer-service lists, then
 * recreates the screen and checks which fragments are visible.
 */
package com.velmero.app.staff

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.velmero.app.R
import com.velmero.app.ServerTestBase
import com.velmero.app.shop.idle
import com.velmero.app.shop.selectTab
import com.velmero.app.shop.tapRight
import com.velmero.app.staff.query.CabinetQueryActivity
import com.velmero.app.ui.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import com.velmero.app.staff.customer.refund.RefundActivity as CustomerRefundActivity
import com.velmero.app.staff.refund.RefundActivity as CabinetRefundActivity

@RunWith(RobolectricTestRunner::class)
class StaffTest : ServerTestBase() {

    /** The list's row at [position], laid out so its views can be tapped. */
    private fun row(list: RecyclerView, position: Int): View {
        // The adapter fills only after the server answers, so this waits until it holds the row;
        // position 1, for example, needs at least 2 items.
        waitFor("the list") { (list.adapter?.itemCount ?: 0) > position }
        // Without an explicit measure and layout the list may have bound no view holders; a 1080
        // by 8000 area is tall enough to bind rows such as position 1.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 8000)
        // The !! fails the test if the row was not bound by the layout above.
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The refund screen's list and its refund action, which shows loading until the ViewModel answers. */
    private fun refund(screen: Activity, products: Int) {
        assertEquals(products, screen.findViewById<RecyclerView>(R.id.rcv_order_list).adapter!!.itemCount)
        screen.findViewById<View>(R.id.tv_refund_click).performClick()
        // Read right after the click, so the latest dialog is the loading dialog that the click
        // opened.
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        // Polls until the loading dialog is dismissed, which is when the refund call has answered.
        waitFor("the refund") { !loading.isShowing }
    }

    // J44
    @Test
    fun cabinetNumberQueryOpensOrderAndRefunds() {
        val main = startAs("13800000003")
        // Waiting for the account text means the signed-in account has loaded before the cabinet
        // number is typed.
        waitFor("the account") { main.findViewById<TextView>(R.id.tv_account_tip).text == "100000000001" }
        main.findViewById<EditText>(R.id.et_cabinet_num).setText("A0012")
        main.findViewById<View>(R.id.obt_sign_in).performClick()
        val query = next(main, CabinetQueryActivity::class.java)
        val first = row(query.findViewById(R.id.rcv_order_list), 0)
        assertEquals("A0012", query.findViewById<TextView>(R.id.tv_cabinet_num).text)
        assertEquals("共有2单", query.findViewById<TextView>(R.id.tv_order_num).text)
        val products = first.findViewById<LinearLayout>(R.id.ll_product_list)
        assertEquals(2, products.childCount)
        assertEquals("洋桔梗0", products.getChildAt(0).findViewById<TextView>(R.id.tv_flower_name).text)
        assertEquals("￥14.94", products.getChildAt(0).findViewById<TextView>(R.id.tv_flower_price).text)
        // a row bound again keeps its own products only
        query.findViewById<RecyclerView>(R.id.rcv_order_list).adapter!!.notifyDataSetChanged()
        // row() is called again because the rebind can bind a different holder; a count of 2
        // rather than 4 shows that binding clears the old product views.
        assertEquals(2, row(query.findViewById(R.id.rcv_order_list), 0).findViewById<LinearLayout>(R.id.ll_product_list).childCount)

        first.findViewById<View>(R.id.tv_refund).performClick()
        val refund = next(query, CabinetRefundActivity::class.java)
        assertEquals("货柜号：A0012", refund.findViewById<TextView>(R.id.tv_cabinet_num).text)
        assertEquals("订单号:1234567 买家:98723", refund.findViewById<TextView>(R.id.tv_order_num).text)
        // Position 1 is the second product, which row() can only return once the list holds both.
        assertEquals("￥66.98", row(refund.findViewById(R.id.rcv_order_list), 1).findViewById<TextView>(R.id.tv_flower_price).text)
        refund(refund, 2)

        // 退出登录 goes back to the login screen
        tapRight(main.findViewById<ViewGroup>(R.id.action_bar))
        // peekNextStartedActivity only inspects the started intent without consuming it, so the
        // wait can poll until logout has started the login screen.
        waitFor("the login screen") { shadowOf(main).peekNextStartedActivity()?.component?.className == LoginActivity::class.java.name }
    }

    // J45
    @Test
    fun customerServicePendingAndHandledOpenTheRefundScreen() {
        val main = startAs("13800000003")
        val nav = main.findViewById<BottomNavigationView>(R.id.nav_view)
        // Selecting the second menu item switches to the customer-service page, and idling runs
        // the fragment transaction the switch posts.
        nav.selectedItemId = nav.menu.getItem(1).itemId
        shadowOf(Looper.getMainLooper()).idle()

        val pending = row(main.findViewById(R.id.rcv_pending_list), 0)
        assertEquals("6", main.findViewById<TextView>(R.id.tv_pending_count).text)
        pending.findViewById<View>(R.id.tv_customer_solution_handle).performClick()
        val fromPending = next(main, CustomerRefundActivity::class.java)
        assertEquals("货柜号：67", fromPending.findViewById<TextView>(R.id.tv_cabinet_num).text)
        assertEquals("订单号:20982349402 买家:231289", fromPending.findViewById<TextView>(R.id.tv_order_num).text)
        refund(fromPending, 1)

        val tabs = main.findViewById<TabLayout>(R.id.tb_customer_status)
        tabs.getTabAt(1)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
        // Row 1 of the handled list is used, so that list must hold at least 2 orders.
        val handled = row(main.findViewById(R.id.rcv_handled_list), 1)
        handled.findViewById<View>(R.id.tv_refund).performClick()
        val fromHandled = next(main, CustomerRefundActivity::class.java)
        assertEquals("订单号:1234567 买家:98723", fromHandled.findViewById<TextView>(R.id.tv_order_num).text)
        assertEquals("￥14.94", row(fromHandled.findViewById(R.id.rcv_order_list), 0).findViewById<TextView>(R.id.tv_flower_price).text)
        refund(fromHandled, 2)

        // after a rotation one list shows, on either tab
        val staff = Robolectric.buildActivity(StaffMainActivity::class.java, main.intent).setup()
        selectTab(staff.get(), 1)
        // recreate() tears the activity down and rebuilds it, as a rotation does, with fragments
        // restored by the fragment manager.
        staff.recreate()
        // Lists each visible fragment's simple name followed by its visible child fragments, so a
        // duplicate restored fragment would appear twice.
        fun shown() = staff.get().supportFragmentManager.fragments.filter { it.isVisible }
            .flatMap { listOf(it) + it.childFragmentManager.fragments.filter { c -> c.isVisible } }.map { it.javaClass.simpleName }
        selectTab(staff.get(), 1)
        staff.get().findViewById<TabLayout>(R.id.tb_customer_status).getTabAt(1)!!.select()
        idle()
        // Exactly one parent and one child show, so recreation left no second list visible on the
        // handled tab.
        assertEquals(listOf("CustomerServiceFragment", "HandledCustomerFragment"), shown())
        selectTab(staff.get(), 0)
        assertEquals(listOf("CabinetNumFragment"), shown())
    }
}
