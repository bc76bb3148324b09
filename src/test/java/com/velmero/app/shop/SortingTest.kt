package com.velmero.app.shop

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.velmero.app.R
import com.velmero.app.ServerTestBase
import com.velmero.app.seller.sorting.SortStatusListFragment
import com.velmero.app.seller.sorting.SortingFragment
import com.velmero.app.ui.home.HomeFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class SortingTest : ServerTestBase() {

    private fun order(id: Long) = synchronized(server) {
        server.state().getAsJsonArray("orders").map { it.asJsonObject }.first { it["order"].asJsonObject["id"].asLong == id }
    }

    @Test
    fun checkInPaidItemsThenDeliveredAndCompletedListsWithSearchAndDate() {
        val paid = placeOrder(server, 2)
        val delivered = placeOrder(server, 3)
        val done = placeOrder(server, 4)
        // created today, inside the check-in window the platform's params 8 and 9 open
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        listOf(paid, delivered, done).forEach { order(it)["order"].asJsonObject.addProperty("create_time", "$today 00:00:30") }

        val main = startAs("13800000001") as FragmentActivity
        waitFor("the platform's params") { HomeFragment.mAttachParamsList.isNotEmpty() }
        selectTab(main, 2)
        val sorting = main.supportFragmentManager.fragments.filterIsInstance<SortingFragment>().single()
        val pages = sorting.childFragmentManager.fragments.filterIsInstance<SortStatusListFragment>()
        fun list(i: Int) = pages[i].view!!.findViewById<RecyclerView>(R.id.rcv_sort_list)
        fun search(i: Int, key: String) {
            pages[i].view!!.findViewById<EditText>(R.id.et_user_key).setText(key)
            pages[i].view!!.findViewById<TextView>(R.id.tv_search).performClick()
        }
        fun orderIds(i: Int) = rows(list(i)).mapNotNull { it.findViewById<TextView>(R.id.tv_order_id)?.text?.toString() }

        // waiting for check-in: tick the order's item and put it in
        waitFor("the paid order") { orderIds(0) == listOf("订单号:$paid") }
        val box = rows(list(0))[0].findViewById<CheckBox>(R.id.check_box_item)
        assertEquals(View.VISIBLE, box.visibility)
        rows(list(0))[0].findViewById<TextView>(R.id.tv_settlement).performClick()
        waitFor("the tip") { latestToast() == "请先选择入位商品" }
        box.performClick()
        rows(list(0))[0].findViewById<TextView>(R.id.tv_settlement).performClick()
        waitFor("the check-in") { order(paid)["items"].asJsonArray.all { it.asJsonObject["status"].asInt == 2 } && orderIds(0).isEmpty() }

        // to deliver, delivered, completed
        search(1, "")
        waitFor("the checked-in order") { orderIds(1) == listOf("订单号:$paid") }
        waitFor("the delivered order") { orderIds(2) == listOf("订单号:$delivered") }
        waitFor("the completed order") { orderIds(3) == listOf("订单号:$done") }

        // search by container (5 characters) or order id; shorter is refused
        val container = order(done)["order"].asJsonObject["container_id"].asLong.toString()
        search(3, "123")
        waitFor("the tip") { latestToast() == "请输入正确的货柜号或订单号" }
        search(3, order(delivered)["order"].asJsonObject["container_id"].asLong.toString())
        waitFor("no match") { orderIds(3).isEmpty() }
        search(3, container)
        waitFor("the container") { orderIds(3) == listOf("订单号:$done") }
        search(3, done.toString())
        waitFor("the order id") { orderIds(3) == listOf("订单号:$done") }

        // another day shows nothing
        pages[2].view!!.findViewById<TextView>(R.id.tv_select_date).performClick()
        pick(0, Calendar.getInstance()[Calendar.YEAR] + 1)
        tapInDialog("确定")
        waitFor("the next year's list") { orderIds(2).isEmpty() }
    }
}
