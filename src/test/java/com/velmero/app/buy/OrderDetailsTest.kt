/*
 * Checks that a florist, logging in as the seller, sees its part of a shipped order on the order
 * details screen. The buyer's paid order is edited on the server first: shipped status, today's
 * screening date, a container number and a second item. The test then finds the order on the
 * seller's sorting list with status key 3 and opens its details. Prices on that screen are the
 * florist's own, without the buyer's premium.
 */
package com.velmero.app.buy

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.velmero.app.R
import com.velmero.app.seller.sorting.SortStatusListFragment
import com.velmero.app.ui.my.order.OrderDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class OrderDetailsTest : BuyerTestBase() {

    @Test
    fun theFloristSeesItsShopsPartOfAShippedOrder() {
        // Two of sku 1001 at the florist's 50.00 each gives 100.00 of the total.
        seedCart(1001L to 2)
        payScreen(buyer())
        val id = orders().single()["id"].asLong
        synchronized(server) {
            val order = orders().single()
            order.addProperty("order_status", 3)
            order.addProperty("screening_date", SimpleDateFormat("yyyy-MM-dd").format(Date()))
            order.addProperty("container_id", 90001)
            // a second row at 8.04, and a shop without an icon
            val items = server.state().rows("orders").single().getAsJsonArray("items")
            // The copy gets the next item id and price 804, read as 8.04, with quantity 1; the
            // total becomes 2 × 50 + 8.04 = 108.04.
            items.add(items[0].asJsonObject.deepCopy().apply { addProperty("id", this["id"].asLong + 1); addProperty("price", 804); addProperty("quantity", 1) })
            items.forEach { it.asJsonObject.remove("shop_icon") }
        }

        val seller = startAs("13800000001") as FragmentActivity
        selectTab(seller, 2)
        var list: RecyclerView? = null
        waitFor("the shipped orders") {
            layOut(seller)
            // The sorting list fragment sits among child fragments of the seller's top-level ones,
            // so both levels are searched.
            list = seller.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
                .filterIsInstance<SortStatusListFragment>().firstOrNull { it.requireArguments().getInt("status_key") == 3 }
                ?.view?.findViewById(R.id.rcv_sort_list)
            (list?.adapter as? BaseQuickAdapter<*, *>)?.data?.size == 1
        }
        row(seller, list!!, 0).findViewById<View>(R.id.tv_order_details).performClick()
        val details = next(seller, OrderDetailsActivity::class.java)
        waitFor("the details") { details.findViewById<TextView>(R.id.tv_order_id).text.toString() == "订单号:$id" }
        assertEquals("货柜号:90001", details.findViewById<TextView>(R.id.tv_container_num).text.toString())
        // The buyer is shown by user id, 2.
        assertEquals("买家:2", details.findViewById<TextView>(R.id.tv_buyer_id).text.toString())
        val goods = details.findViewById<LinearLayout>(R.id.ll_dynamic).getChildAt(0)
        assertEquals("小李鲜花", goods.findViewById<TextView>(R.id.tv_seller_name).text.toString())
        // The florist sees its own price, without the premium.
        assertEquals("￥50.0", goods.findViewById<TextView>(R.id.tv_flower_price).text.toString())
        assertEquals("已付款", goods.findViewById<TextView>(R.id.tv_status_tip01).text.toString())
        assertEquals("已发货", goods.findViewById<TextView>(R.id.tv_status_tip02).text.toString())
        // The third status tip is hidden rather than removed, so it still holds its place in the
        // layout.
        assertEquals(View.INVISIBLE, goods.findViewById<TextView>(R.id.tv_status_tip03).visibility)
        assertEquals("108.04", details.findViewById<TextView>(R.id.tv_total_price).text.toString())
    }
}
