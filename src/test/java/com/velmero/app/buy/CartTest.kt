/*
 * A single Robolectric test of the cart tab, which seeds two cart lines for user 2 and opens the
 * cart. It checks grouping by shop, a count change, the selection totals and the checkout guard,
 * then removal by long press and the goods handed to the confirm-order screen. The server's cart
 * rows and the adapter's GroupGoods model are both checked after each change, because the screen
 * updates its local model and the server separately.
 */
package com.velmero.app.buy

import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dalsazo.core.widget.CountClickView
import com.dalsazo.entity.net.res.GoodsRes
import com.velmero.app.R
import com.velmero.app.ui.order.ConfirmOrderActivity
import com.dalsazo.entity.normal.GroupGoods
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CartTest : BuyerTestBase() {

    /**
     * Reads the server's cart rows as sku to count; if a sku appeared twice, associate would keep
     * the last row's count.
     */
    private fun cart(): Map<Long, Long> = synchronized(server) {
        server.state().rows("carts").associate { it["sku_id"].asLong to it["count"].asLong }
    }

    @Test
    fun cartGroupsByShopCountsRemovesSelectsAndChecksOut() {
        // Both skus come from one shop, so the cart shows a single group.
        seedCart(1001L to 2, 1004L to 1)
        val main = buyer()
        val cartList = openCart(main)
        val view = cartList.requireView()
        val list = view.findViewById<RecyclerView>(R.id.rcv_shopping_cart_list)
        val groups = (list.adapter as BaseQuickAdapter<*, *>).data
        assertEquals(1, groups.size)
        assertEquals("小李鲜花", (groups[0] as GroupGoods).groupName)
        // Goods rows are children of the dynamic layout inside group row 0, one child per cart
        // line.
        fun goodsRow(i: Int) = row(main, list, 0).findViewById<LinearLayout>(R.id.ll_dynamic_layout).getChildAt(i)
        assertEquals("玫瑰", goodsRow(0).findViewById<TextView>(R.id.tv_flower_name).text.toString())
        assertEquals(2, goodsRow(0).findViewById<CountClickView>(R.id.ccv_count).count)

        // A click on the counter's third child raises the count from 2 to 3, as the wait below
        // confirms.
        goodsRow(0).findViewById<CountClickView>(R.id.ccv_count).getChildAt(2).performClick()
        waitFor("the new count") { cart()[1001L] == 3L && (groups[0] as GroupGoods).goodsList[0].shoppingCartCount == 3 }
        val total = view.findViewById<TextView>(R.id.tv_total_price)
        val checkOut = view.findViewById<TextView>(R.id.tv_check_out)
        val all = view.findViewById<CheckBox>(R.id.cb_select_all)

        goodsRow(0).findViewById<CheckBox>(R.id.cb_goods_select).performClick()
        assertEquals("结算(3)", checkOut.text.toString())
        // Three of sku 1001 come to ￥165.0, so ￥55 each.
        assertEquals("￥165.0", total.text.toString())
        row(main, list, 0).findViewById<CheckBox>(R.id.cb_group_select).performClick()
        assertEquals("结算(4)", checkOut.text.toString())
        // Selecting the whole group adds one of sku 1004: 4 pieces and 165 + 88 = ￥253.0.
        assertEquals("￥253.0", total.text.toString())
        // With only one group, selecting it also checks select-all.
        assertTrue(all.isChecked)
        all.performClick()
        assertEquals("结算(0)", checkOut.text.toString())
        checkOut.performClick()
        // With nothing selected, checkout shows a toast and starts nothing.
        assertEquals("请选择商品", latestToast())

        goodsRow(1).performLongClick()
        text(popup(), "确定").performClick()
        // Confirming the popup removes sku 1004 from the server and from the group's goodsList.
        waitFor("the removal") { cart() == mapOf(1001L to 3L) && (groups[0] as GroupGoods).goodsList.size == 1 }
        assertEquals(1, row(main, list, 0).findViewById<LinearLayout>(R.id.ll_dynamic_layout).childCount)

        all.performClick()
        checkOut.performClick()
        // Checkout starts the confirm screen for a result. The selected goods travel as a
        // parcelable list under ConfirmOrderActivity.INTENT_KEY, keeping the raised count of 3.
        val intent = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(ConfirmOrderActivity::class.java.name, intent.component?.className)
        val goods = intent.getParcelableArrayListExtra<GoodsRes>(ConfirmOrderActivity.INTENT_KEY)!!
        assertEquals(listOf(1001L to 3), goods.map { it.sku_id to it.shoppingCartCount })
    }
}
