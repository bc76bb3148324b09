/*
 * Checks the buyer's My Orders screen, whose tabs each hold an order list fragment keyed by a
 * status value. The first test builds three orders from one paid-for cart: unpaid a, unpaid b,
 * shipped c. It cancels a, pays b by balance, calls about c, confirms c's receipt and opens c's
 * details, reading each status back from the server. The second test starts a reload while a next
 * page is still pending and checks that only the first page shows.
 */
package com.velmero.app.buy

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dalsazo.core.base.App
import com.dalsazo.entity.normal.GroupOrders
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.velmero.app.R
import com.velmero.app.share.ShareViewModel
import com.velmero.app.ui.my.order.MyOrdersActivity
import com.velmero.app.ui.my.order.OrderDetailsActivity
import com.velmero.app.ui.my.order.OrderListFragment
import com.velmero.app.ui.order.PayOrderDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MyOrdersTest : BuyerTestBase() {

    /**
     * The order_status of the order with this id in the server's orders; first throws when no such
     * order exists.
     */
    private fun status(id: Long) = orders().first { it["id"].asLong == id }["order_status"].asInt

    /** The order list of the tab with [statusKey] (1000 = all). */
    private fun tab(orders: FragmentActivity, statusKey: Int): RecyclerView =
        orders.supportFragmentManager.fragments.filterIsInstance<OrderListFragment>()
            .first { it.requireArguments().getInt("status_key") == statusKey }
            .requireView().findViewById(R.id.rcv_order_list)

    /**
     * Order ids in the adapter's order, which is the order on screen.
     */
    private fun ids(list: RecyclerView) = (list.adapter as BaseQuickAdapter<*, *>).data.map { (it as GroupOrders).orderInfo.id }

    /**
     * The bound row of the order with this id; for an id that is not in the list, indexOf gives -1
     * and row fails on the missing holder.
     */
    private fun orderRow(orders: FragmentActivity, list: RecyclerView, id: Long) =
        row(orders, list, ids(list).indexOf(id))

    /** The Me tab's "my orders", laid out. */
    private fun myOrders(main: FragmentActivity): FragmentActivity {
        selectTab(main, 2)
        waitFor("the me tab") { layOut(main); main.findViewById<View>(R.id.tv_order) != null }
        main.findViewById<View>(R.id.tv_order).performClick()
        // Laid out so that the tab fragments' lists bind their rows before the test reads them.
        return opened(MyOrdersActivity::class.java).also { layOut(it) }
    }

    @Test
    fun myOrdersCancelPayConfirmCallAndOpenDetails() {
        // One unpaid order made in the app; two copies of it: one more unpaid, one shipped.
        seedCart(1001L to 1)
        val main = buyer()
        val pay = payScreen(main)
        // b and c are the next two ids after a; the copies below give them those ids.
        val a = orders().single()["id"].asLong
        val b = a + 1
        val c = a + 2
        synchronized(server) {
            val rows = server.state().getAsJsonArray("orders")
            // Deep copies the first order so that edits leave it unchanged; the id is set on the
            // order and on each of its items, and the status on the order.
            val copy = { id: Long, st: Int ->
                rows[0].asJsonObject.deepCopy().also {
                    it.getAsJsonObject("order").addProperty("id", id)
                    it.getAsJsonObject("order").addProperty("order_status", st)
                    it.getAsJsonArray("items").forEach { item -> item.asJsonObject.addProperty("order_id", id) }
                }
            }
            rows.add(copy(b, 1))
            rows.add(copy(c, 3))
        }
        // Closing the pay screen leaves order a unpaid, with status 1.
        pay.finish()

        val orders = myOrders(main)
        val all = tab(orders, 1000)
        // The all tab lists the newest id first (c, b, a); the unpaid tab, key 1, holds only b and
        // a.
        waitFor("the orders") { ids(all) == listOf(c, b, a) && ids(tab(orders, 1)) == listOf(b, a) }
        assertEquals("去支付", orderRow(orders, all, a).findViewById<TextView>(R.id.tv_ope_right).text.toString())

        orderRow(orders, all, a).findViewById<View>(R.id.tv_ope_left).performClick()
        text(popup(), "取消订单").performClick()
        // Cancelling sets status -1, which also takes a out of the unpaid tab.
        waitFor("the cancel") { status(a) == -1 && ids(tab(orders, 1)) == listOf(b) }

        orderRow(orders, all, b).findViewById<View>(R.id.tv_ope_right).performClick()
        enterPassword(orders, "123456")
        requestOf(PayOrderDetailsActivity::class.java)
        // Paying by balance moves b to status 2.
        assertEquals(2, status(b))

        // Granted before the tap, so the call screen opens without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE)
        orderRow(orders, all, c).findViewById<View>(R.id.tv_ope_right).performClick()
        text(popup(), "确定").performClick()
        val started = mutableListOf<Intent>()
        waitFor("the call") {
            // generateSequence stops at the first null, so each try takes every activity started
            // since the last one.
            started += generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }
            started.any { it.action == Intent.ACTION_CALL }
        }
        val call = started.last { it.action == Intent.ACTION_CALL }
        assertEquals("tel:13800000000", call.dataString)

        orderRow(orders, all, c).findViewById<View>(R.id.tv_ope_left).performClick()
        text(popup(), "签收").performClick()
        waitFor("the receipt confirmed") { status(c) == 4 }
        // Status 4 turns the row's right button into 申请售后.
        waitFor("the done row") { orderRow(orders, all, c).findViewById<TextView>(R.id.tv_ope_right).text.toString() == "申请售后" }

        orderRow(orders, all, c).findViewById<View>(R.id.tv_order_details).performClick()
        val details = opened(OrderDetailsActivity::class.java)
        waitFor("the details") { details.findViewById<TextView>(R.id.tv_order_id).text.toString() == "订单号:$c" }
        assertEquals("自提", details.findViewById<TextView>(R.id.tv_user_location).text.toString())
        val goods = details.findViewById<LinearLayout>(R.id.ll_dynamic).getChildAt(0)
        assertEquals("玫瑰", goods.findViewById<TextView>(R.id.tv_flower_name).text.toString())
        assertFalse(details.isFinishing)
    }

    @Test
    fun aReloadWhileTheNextPageLoadsShowsTheFirstPageOnly() {
        seedCart(1001L to 1)
        val main = buyer()
        val pay = payScreen(main)
        val a = orders().single()["id"].asLong
        synchronized(server) {
            val rows = server.state().getAsJsonArray("orders")
            // Adds 11 copies with ids a+1 to a+11, 12 orders in all; with the newest first, the
            // first page of 10 runs from a+11 down to a+2.
            for (id in a + 1..a + 11) rows.add(rows[0].asJsonObject.deepCopy().also { it.getAsJsonObject("order").addProperty("id", id) })
        }
        pay.finish()
        val orders = myOrders(main)
        val all = tab(orders, 1000)
        val firstPage = (a + 11 downTo a + 2).toList()
        waitFor("the first page") { ids(all) == firstPage }

        // the next page is still at the server when a changed order reloads the list
        var changes = 0
        // Counts both a whole reload and an append, so the wait below ends on whichever comes
        // first.
        all.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { changes++ }
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { changes++ }
        })
        synchronized(server) {
            (all.parent as SmartRefreshLayout).autoLoadMore()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            Thread.sleep(300)
            (orders.application as App).getAppViewModelProvider(orders)[ShareViewModel::class.java].getOrderStatusChanged().value = true
        }
        waitFor("the reload") { changes > 0 }
        // The next page that arrives after the reload is not appended, so the list still shows
        // exactly the first page.
        assertEquals(firstPage, ids(all))
    }
}
