/*
 * Drives the buyer's favourites page and the WeChat pay button against the test server's JSON
 * tables. The first test seeds three favourites, then works the goods, group and select-all boxes
 * and three kinds of removal. After each removal it checks the server's collects table and the
 * list. The second test checks that the prepay the server recorded reaches the WeChat entry screen
 * and that the order stays unpaid.
 */
package com.velmero.app.buy

import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dalsazo.entity.net.res.PayByWXRes
import com.dalsazo.entity.normal.GroupGoods
import com.google.gson.JsonObject
import com.velmero.app.R
import com.velmero.app.ui.shopping.FavoriteListFragment
import com.welrirex.app.wxapi.WXPayEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FavouritesWeChatTest : BuyerTestBase() {

    /**
     * Sorted sku ids of the collects table, read under the server's lock; sorting makes the
     * comparisons ignore row order.
     */
    private fun collects() = synchronized(server) { server.state().rows("collects").map { it["sku_id"].asLong }.sorted() }

    @Test
    fun favouritesSelectRemoveAndLongPress() {
        synchronized(server) {
            // Replaces the collects table with a new array, so only the three rows added next
            // exist: ids 70 to 72, user 2, skus 1001, 1003 and 1004.
            val rows = com.google.gson.JsonArray().also { server.state().add("collects", it) }
            listOf(1001L, 1003L, 1004L).forEachIndexed { i, sku ->
                rows.add(JsonObject().apply { addProperty("id", 70 + i); addProperty("user_id", 2); addProperty("sku_id", sku) })
            }
        }
        val main = buyer()
        // Me → favourites opens the cart tab on its favourites page.
        selectTab(main, 2)
        waitFor("the me tab") { layOut(main); main.findViewById<View>(R.id.tv_favorite) != null }
        main.findViewById<View>(R.id.tv_favorite).performClick()
        var favourites: FavoriteListFragment? = null
        // The fragment is looked up on each try, because it has a view only after the tap; the
        // wait ends when the first group row holds all three goods.
        waitFor("the favourites") {
            layOut(main)
            favourites = fragment(main)
            val list = favourites?.view?.findViewById<RecyclerView>(R.id.rcv_favorite_list)
            ((list?.adapter as? BaseQuickAdapter<*, *>)?.data?.firstOrNull() as? GroupGoods)?.goodsList?.size == 3
        }
        val view = favourites!!.requireView()
        val list = view.findViewById<RecyclerView>(R.id.rcv_favorite_list)
        val count = view.findViewById<TextView>(R.id.tv_select_count)
        // The i-th goods view in the first group row; row lays the activity out on each call, so
        // the view is current after the list rebinds.
        fun goodsRow(i: Int) = row(main, list, 0).findViewById<LinearLayout>(R.id.ll_dynamic_layout).getChildAt(i)

        goodsRow(0).findViewById<View>(R.id.cb_goods_select).performClick()
        assertEquals("已选1件", count.text.toString())
        row(main, list, 0).findViewById<View>(R.id.cb_group_select).performClick()
        assertEquals("已选3件", count.text.toString())
        // With all three chosen the select-all box is already on, so this tap clears every
        // selection, and removing then finds nothing selected.
        view.findViewById<CheckBox>(R.id.cb_select_all).performClick()
        assertEquals("已选0件", count.text.toString())
        view.findViewById<View>(R.id.tv_remove_select).performClick()
        assertEquals("请选择商品", latestToast())

        // The first goods is sku 1001, so 1003 and 1004 remain on the server and two goods views
        // remain in the group.
        goodsRow(0).findViewById<View>(R.id.tv_remove).performClick()
        waitFor("the removal") { collects() == listOf(1003L, 1004L) && row(main, list, 0).findViewById<LinearLayout>(R.id.ll_dynamic_layout).childCount == 2 }
        goodsRow(0).performLongClick()
        text(popup(), "确定").performClick()
        waitFor("the long-press removal") { collects() == listOf(1004L) }

        goodsRow(0).findViewById<View>(R.id.cb_goods_select).performClick()
        view.findViewById<View>(R.id.tv_remove_select).performClick()
        text(popup(), "确定").performClick()
        // With sku 1004 gone the group has no goods, so the adapter's data must end empty.
        waitFor("the last removal") { collects().isEmpty() && (list.adapter as BaseQuickAdapter<*, *>).data.isEmpty() }
    }

    @Test
    fun payByWeChatAsksThePrepayAndLeavesTheOrderUnpaidWithoutWeChat() {
        seedCart(1001L to 1)
        val pay = payScreen(buyer())
        pay.findViewById<View>(R.id.obt_wx_pay).performClick()
        val wx = opened(WXPayEntryActivity::class.java)
        val prepay = wx.intent.getParcelableExtra<PayByWXRes>(WXPayEntryActivity.INTENT_KEY)!!
        val order = orders().single()
        synchronized(server) {
            val record = server.state().rows("prepays").single()
            assertEquals(record["prepay_id"].asString, prepay.prepay_id)
            assertEquals(order["id"].asLong, record["order_id"].asLong)
        }
        // The entry screen closes itself with the version toast, and the order keeps status 1.
        assertTrue(wx.isFinishing)
        assertEquals("微信版本过低，暂不支持，请升级微信", latestToast())
        assertEquals(1, orders().single()["order_status"].asInt)
    }
}
