/*
 * Robolectric tests of the confirm-order screen reached through the cart checkout. The first test
 * checks the fees, the logistics guard and choices, changing the address through the address
 * list's result, a remark, and the order row the server stores after submit. The second checks
 * weight, bundle count and total for two goods of different weights. The order rows are read from
 * the server, where money is stored in cents.
 */
package com.velmero.app.buy

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dalsazo.entity.net.res.AddressRes
import com.velmero.app.R
import com.velmero.app.ui.my.address.AddressListActivity
import com.velmero.app.ui.order.PayOrderActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConfirmOrderTest : BuyerTestBase() {

    @Test
    fun confirmOrderWithChosenAddressLogisticsFeesAndRemark() {
        synchronized(server) {
            // A copy of the default address with a new id, city and street, marked non-default, so
            // two addresses are listed.
            server.state().getAsJsonArray("addresses").add(server.state().rows("addresses")[0].deepCopy().apply {
                addProperty("id", 2); addProperty("city_name", "深圳市"); addProperty("address", "科技园2号"); addProperty("is_default", 0)
            })
        }
        seedCart(1001L to 3)
        val confirm = checkOut(buyer())
        fun tv(id: Int) = confirm.findViewById<TextView>(id).text.toString()
        waitFor("the default address") { tv(R.id.tv_address) == "广东省广州市天河区花城大道1号" }
        // 2% commission and 3% packaging of ￥165, rounded up to the cent on the screen.
        assertTrue(tv(R.id.tv_commission_price).startsWith("3.3"))
        assertTrue(tv(R.id.tv_package_price).startsWith("5.0"))
        confirm.findViewById<View>(R.id.tv_submit).performClick()
        // Submitting before any logistics choice only shows this toast.
        assertEquals("请选择物流", latestToast())

        confirm.findViewById<View>(R.id.check_box_diy).performClick()
        assertEquals("自提", tv(R.id.tv_logistics_type))
        // With self-pickup the total is 165 + 3.3 = 168.3.
        assertTrue(tv(R.id.tv_total_price).startsWith("168.3"))
        // A second tap clears self-pickup, so a carrier can be picked from the list.
        confirm.findViewById<View>(R.id.check_box_diy).performClick()
        confirm.findViewById<View>(R.id.tv_logistics_type).performClick()
        // text throws until the popup shows the option, so runCatching turns it into a condition
        // to poll.
        waitFor("the logistics list") { runCatching { text(popup(), "同城冷链(预计:￥10.0)") }.isSuccess }
        pick("同城冷链(预计:￥10.0)")
        assertEquals("10.0", tv(R.id.tv_freight_price))
        val total = tv(R.id.tv_total_price)
        // 183.3 is 165 + 3.3 + 5.0 + 10.0, so the packaging fee is counted here, unlike with
        // self-pickup.
        assertTrue(total, total.startsWith("183.3"))

        confirm.findViewById<View>(R.id.tv_address).performClick()
        val request = requestOf(AddressListActivity::class.java)
        val addresses = Robolectric.buildActivity(AddressListActivity::class.java, request).setup().get()
        val list = addresses.findViewById<RecyclerView>(R.id.rcv_address)
        waitFor("the addresses") { (list.adapter as BaseQuickAdapter<*, *>).data.size == 2 }
        val second = (list.adapter as BaseQuickAdapter<*, *>).data.indexOfFirst { (it as AddressRes).id == 2L }
        row(addresses, list, second).performClick()
        // Picking an address finishes the list with result code 123. The test hands that result
        // back to the confirm screen itself.
        assertEquals(123, shadowOf(addresses).resultCode)
        shadowOf(confirm).receiveResult(request, 123, shadowOf(addresses).resultIntent)
        // The new address keeps the province and district of the copied row with the new city and
        // street.
        assertEquals("广东省深圳市天河区科技园2号", tv(R.id.tv_address))

        confirm.findViewById<View>(R.id.tv_other_remark_select).performClick()
        pick("等级不符合，降级补偿")
        confirm.findViewById<View>(R.id.tv_submit).performClick()
        val pay = requestOf(PayOrderActivity::class.java)
        assertEquals("提交订单成功", latestToast())
        val order = orders().single()
        // The pay screen receives the new order's id as a string extra.
        assertEquals(order["id"].asLong.toString(), pay.getStringExtra(PayOrderActivity.ORDER_CODE_KEY))
        assertEquals(1, order["order_status"].asInt)
        assertEquals(2, order["logistics_id"].asInt)
        assertEquals("科技园2号", order["address"].asString)
        // Money in the order row is in cents: 1000 is the ￥10.0 freight and 330 the ￥3.3
        // commission.
        assertEquals(1000, order["pre_logistics_fee"].asInt)
        assertEquals(330, order["total_buyer_charge"].asInt)
        // The stored total is the screen's total converted to cents.
        assertEquals((total.toDouble() * 100).toInt(), order["total_money"].asInt)
        assertTrue(order["remark"].asString.contains("等级不符合，降级补偿"))
    }

    @Test
    fun weightAndTotalOfGoodsWithDifferentCountsAndWeights() {
        // 2 × 2000 g + 1 × 1200 g; ￥132 with 2% commission is ￥134.64, which is 13463.99… in a double.
        seedCart(1001L to 2, 1005L to 1)
        val pay = payScreen(buyer())
        // 5200 g shows as 5.2Kg, with 3 bundles, on both the confirm and the pay screen.
        assertEquals("选择了1种商品,共3扎，估重5.2Kg", confirmScreen!!.findViewById<TextView>(R.id.tv_select_value).text.toString())
        assertEquals("选择了1种商品,共3扎，估重5.2Kg", pay.findViewById<TextView>(R.id.tv_select_value).text.toString())
        assertEquals("134.64", pay.findViewById<TextView>(R.id.tv_total_price).text.toString())
        // Storing 13464 rather than 13463 shows the cents are rounded from the double, not
        // truncated.
        assertEquals(13464, orders().single()["total_money"].asInt)
    }
}
