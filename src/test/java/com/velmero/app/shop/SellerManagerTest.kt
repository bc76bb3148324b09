package com.velmero.app.shop

import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonParser
import com.velmero.app.R
import com.velmero.app.ServerTestBase
import com.velmero.app.seller.goods.ope.AddCategoryActivity
import com.velmero.app.ui.my.after.shop.ShopAfterSalesActivity
import com.velmero.app.ui.my.center.SellerManagerActivity
import com.velmero.app.ui.my.center.ShopProfileActivity
import com.velmero.app.ui.my.shop.ShopStatisticsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SellerManagerTest : ServerTestBase() {

    @Test
    fun balanceLastWithdrawalFrozenMoneyAndLinks() {
        placeOrder(server, 2)
        synchronized(server) {
            server.state().getAsJsonArray("cashes").addAll(JsonParser().parse("""[
                {"id": 1, "user_id": 1, "account_no": "6222020200112233445", "account_org_name": "中国工商银行", "cash_amount": 10000, "status": 1, "create_time": "2026-11-01 10:00:00"},
                {"id": 2, "user_id": 1, "account_no": "6222020200112233445", "account_org_name": "中国工商银行", "cash_amount": 23456, "status": 0, "create_time": "2026-12-01 10:00:00"}]""").asJsonArray)
        }
        val main = startAs("13800000001")
        selectTab(main, 4)
        main.findViewById<TextView>(R.id.tv_sale_manager).performClick()
        val manager = next(main, SellerManagerActivity::class.java)
        val frozen = manager.findViewById<TextView>(R.id.tv_to_be_thawed_price)
        waitFor("the three amounts") {
            manager.findViewById<TextView>(R.id.tv_cash_num).text != "￥0" && frozen.text != "￥0" &&
                manager.findViewById<TextView>(R.id.tv_available_balance).text != "￥0"
        }
        assertEquals("￥500.00", manager.findViewById<TextView>(R.id.tv_available_balance).text.toString())
        assertEquals("￥234.56", manager.findViewById<TextView>(R.id.tv_cash_num).text.toString())
        // goods 50.00 x 2 less the seller's commission 1.00, held until the order completes
        assertEquals("￥99.0", frozen.text.toString())

        mapOf(R.id.tv_apply_supply to AddCategoryActivity::class.java, R.id.tv_transaction_summary to ShopStatisticsActivity::class.java,
            R.id.tv_after_sale to ShopAfterSalesActivity::class.java, R.id.tv_edit_profile to ShopProfileActivity::class.java)
            .forEach { (id, cls) ->
                manager.findViewById<TextView>(id).performClick()
                assertEquals(cls.name, shadowOf(manager).nextStartedActivity.component!!.className)
            }
        // "my orders" goes back to the main screen's sorting tab
        manager.findViewById<TextView>(R.id.tv_my_order_list).performClick()
        waitFor("the sorting tab") {
            val nav = allViews(main.window.decorView).first { it is BottomNavigationView } as BottomNavigationView
            nav.selectedItemId == nav.menu.getItem(2).itemId
        }
        assertTrue(manager.isFinishing)
    }
}
