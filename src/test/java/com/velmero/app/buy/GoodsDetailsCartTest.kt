/*
 * Adds goods to the cart from the home list, the details screen and the shop page, and checks the
 * cart rows on the test server. A separate test checks the details fields and the popup that opens
 * from the banner image. The count widget in the add-to-cart popup is driven through its first and
 * third children. Cart counts are read from the server's carts table under its lock.
 */
package com.velmero.app.buy

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalsazo.core.widget.CountClickView
import com.velmero.app.R
import com.velmero.app.ui.home.details.FlowerDetailsActivity
import com.velmero.app.ui.home.shop.SellerShopActivity
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GoodsDetailsCartTest : BuyerTestBase() {

    /**
     * The count of the cart row for sku, or null when the cart has no row for it.
     */
    private fun cartCount(sku: Long): Long? = synchronized(server) {
        server.state().rows("carts").firstOrNull { it["sku_id"].asLong == sku }?.get("count")?.asLong
    }

    /**
     * Children 2 and 0 of the count widget act as its plus and minus buttons; each tap is one
     * step.
     */
    private fun plus(ccv: CountClickView, times: Int) = repeat(times) { ccv.getChildAt(2).performClick() }
    private fun minus(ccv: CountClickView, times: Int) = repeat(times) { ccv.getChildAt(0).performClick() }

    @Test
    fun detailsShowTheGoodsAndItsImageViewer() {
        val main = buyer()
        val list = homeList(main)
        // Home list positions are one past the data index, because position 0 holds the header
        // with the banner.
        row(main, list, goodsIds(list).indexOf(1L) + 1).performClick()
        val details = opened(FlowerDetailsActivity::class.java)
        assertEquals("玫瑰", details.findViewById<TextView>(R.id.tv_flower_name).text.toString())
        // The buyer sees 55.00 here, while the florist sees 50.0 for the same goods on the order
        // details screen.
        assertEquals("￥55.00", details.findViewById<TextView>(R.id.tv_price).text.toString())
        assertEquals("红色", details.findViewById<TextView>(R.id.tv_flower_color).text.toString())
        assertEquals("A级", details.findViewById<TextView>(R.id.tv_grade).text.toString())
        assertEquals("一开", details.findViewById<TextView>(R.id.tv_flower_mature_value).text.toString())
        assertEquals("卡罗拉红玫瑰，花头饱满", details.findViewById<TextView>(R.id.tv_flower_des_value).text.toString())
        assertEquals("精品", details.findViewById<TextView>(R.id.tv_quick).text.toString())

        val banner = details.findViewById<Banner<*, *>>(R.id.banner_container)
        assertEquals(1, banner.realCount)
        layOut(details)
        banner.adapter.viewHolder.itemView.performClick()
        // The banner has a single image; tapping it shows a popup that contains an ImageView.
        assertTrue(find(popup()) { it is ImageView } != null)
    }

    @Test
    fun addToCartFromHomeDetailsAndShopWithinTheStock() {
        // Stock 3 on goods 4, which is sku 1004 in the cart, caps every count below.
        synchronized(server) { server.state().rows("goods").first { it["id"].asLong == 4L }.addProperty("stock", 3) }
        val main = buyer()
        val list = homeList(main)

        // Home: the count stops at the stock (3) and at 1.
        row(main, list, goodsIds(list).indexOf(4L) + 1).findViewById<View>(R.id.iv_shopping).performClick()
        var ccv = popup().findViewById<CountClickView>(R.id.ccv_count_shopping)
        // Four plus taps stop at 3 and four minus taps stop at 1; one more plus makes 2, so the
        // cart gets 2.
        plus(ccv, 4)
        assertEquals(3, ccv.count)
        minus(ccv, 4)
        assertEquals(1, ccv.count)
        plus(ccv, 1)
        popup().findViewById<View>(R.id.tv_shopping).performClick()
        waitFor("the home add") { latestToast() == "添加成功" }
        assertEquals(2L, cartCount(1004))

        // Details: one more of the same goods.
        row(main, list, goodsIds(list).indexOf(4L) + 1).performClick()
        val details = opened(FlowerDetailsActivity::class.java)
        details.findViewById<View>(R.id.tv_shopping).performClick()
        ccv = popup().findViewById(R.id.ccv_count_shopping)
        // The popup starts at 1, so minus only toasts; adding keeps 1, and the cart grows from 2
        // to 3.
        minus(ccv, 1)
        assertEquals("最少购买一件哦", latestToast())
        popup().findViewById<View>(R.id.tv_shopping).performClick()
        waitFor("the details add") { latestToast() == "添加购物车成功" }
        assertEquals(3L, cartCount(1004))

        // Shop page: the cart can't take more than the stock; other goods go in.
        row(main, list, goodsIds(list).indexOf(4L) + 1).findViewById<View>(R.id.tv_enter_shopping).performClick()
        val shop = opened(SellerShopActivity::class.java)
        val shopList = shop.findViewById<RecyclerView>(R.id.rcv_seller_good_list)
        waitFor("the shop's goods") { data(shopList).size == 5 }
        // The shop list has no header, so data index and row position match.
        row(shop, shopList, goodsIds(shopList).indexOf(4L)).findViewById<View>(R.id.iv_shopping).performClick()
        popup().findViewById<View>(R.id.tv_shopping).performClick()
        // The cart already holds 3 of the stock of 3, so one more is refused and the count stays
        // 3.
        waitFor("the refused add") { latestToast() == "添加失败" }
        assertEquals(3L, cartCount(1004))
        row(shop, shopList, goodsIds(shopList).indexOf(5L)).findViewById<View>(R.id.iv_shopping).performClick()
        plus(popup().findViewById(R.id.ccv_count_shopping), 2)
        popup().findViewById<View>(R.id.tv_shopping).performClick()
        // Goods 5 starts at 1; two plus taps give 3 in the cart for sku 1005.
        waitFor("the shop add") { latestToast() == "添加成功" && cartCount(1005) == 3L }
    }
}
