/*
 * Robolectric tests that drive the buyer's browsing screens against the shared test server. They
 * cover switching a goods row to another grade of the same supplier on the home, details and shop
 * pages; the category drawer leading to the more-sellers list with its colour filter, shop-name
 * search and six sorts; the supplier shop page with paging, search and price sort; and adding a
 * favourite. Each test first edits the server's JSON state while holding the server's lock, then
 * starts the buyer and clicks views. It waits with waitFor for each asynchronous load before it
 * asserts on adapter data, toasts, popups or the server's rows, so every step depends on the one
 * before it having landed.
 */
package com.velmero.app.buy

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalsazo.entity.net.res.ShopGoodRes
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.velmero.app.R
import com.velmero.app.ui.category.GoodsCategoryFragment
import com.velmero.app.ui.home.details.FlowerDetailsActivity
import com.velmero.app.ui.home.more.MoreSellerActivity
import com.velmero.app.ui.home.shop.SellerShopActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BrowseMoreTest : BuyerTestBase() {

    @Test
    fun switchAListedGoodsToAnotherGradeOfTheSameSupplier() {
        // The carnation's variety and colour are no longer among the categories.
        synchronized(server) {
            // JsonObject.add replaces any existing "cate" member, so goods 5 now carries only
            // these three ids.
            server.state().rows("goods").first { it["id"].asLong == 5L }.add("cate", com.google.gson.JsonArray().apply { add(1); add(99); add(999) })
        }
        val main = buyer()
        val list = homeList(main)
        // Home row: the B grade red rose becomes the supplier's A grade one; there is no C grade.
        val at = goodsIds(list).indexOf(2L)
        row(main, list, at + 1).findViewById<View>(R.id.tv_grade).performClick()
        pick("A级")
        // The switch replaces the goods in place: the same data position now holds goods 1 rather
        // than the list being reordered.
        waitFor("the A grade row") { goodsIds(list)[at] == 1L }
        row(main, list, at + 1).findViewById<View>(R.id.tv_grade).performClick()
        pick("C级")
        waitFor("the tip") { latestToast() == "该供应商暂无此等级" }
        // A missing grade leaves the row untouched, still at goods 1.
        assertEquals(1L, goodsIds(list)[at])
        // Goods with no variety offer no grade, on the row and on the details page.
        row(main, list, goodsIds(list).indexOf(5L) + 1).findViewById<View>(R.id.tv_grade).performClick()
        row(main, list, goodsIds(list).indexOf(5L) + 1).performClick()
        opened(FlowerDetailsActivity::class.java).findViewById<View>(R.id.tv_grade).performClick()

        // Details page: the cart sheet and the tips follow the switched goods.
        row(main, list, at + 1).performClick()
        val details = opened(FlowerDetailsActivity::class.java)
        details.findViewById<View>(R.id.tv_shopping).performClick()
        // The sheet is opened and dismissed once before the switch, so the sheet checked at the
        // end has already been built once for the A grade goods.
        ShadowDialog.getLatestDialog().dismiss()
        details.findViewById<View>(R.id.tv_grade).performClick()
        pick("B级")
        waitFor("the B grade page") { details.findViewById<TextView>(R.id.tv_grade).text.toString() == "B级" }
        assertEquals("￥38.00", details.findViewById<TextView>(R.id.tv_price).text.toString())
        // The toast count is taken before the favourite tap. Draining the looper afterwards and
        // expecting exactly one more toast shows the tap shows no second tip.
        val toasts = ShadowToast.shownToastCount()
        details.findViewById<View>(R.id.tv_favorite).performClick()
        waitFor("the favourite") { latestToast() == "已收藏" }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
        details.findViewById<View>(R.id.tv_shopping).performClick()
        // The reopened sheet reports the B grade and its stock of 80, not the A grade's.
        assertEquals("B级", popup().findViewById<TextView>(R.id.tv_flower_grade).text.toString())
        assertEquals("库存:80", popup().findViewById<TextView>(R.id.tv_stock).text.toString())

        // Shop page row.
        row(main, list, at + 1).findViewById<View>(R.id.tv_enter_shopping).performClick()
        val shop = opened(SellerShopActivity::class.java)
        val shopList = shop.findViewById<RecyclerView>(R.id.rcv_seller_good_list)
        waitFor("the shop's goods") { data(shopList).size == 5 }
        // The shop list has no leading row, so the data index is used directly as the row index.
        val inShop = goodsIds(shopList).indexOf(1L)
        row(shop, shopList, inShop).findViewById<View>(R.id.tv_grade).performClick()
        pick("B级")
        // Picking B here swaps goods 1 for goods 2 at the same position, as on home.
        waitFor("the shop row switched") { goodsIds(shopList)[inShop] == 2L }
    }

    @Test
    fun categoryDrawerToMoreSellersWithColourShopNameAndSixSorts() {
        // No white goods on shelf; the carnation's branch length differs from the B grade rose's;
        // a kind with no varieties yet.
        synchronized(server) {
            // A new top-level kind (pid 0) with no child categories; tapping it at the end must
            // empty the varieties list.
            server.state().getAsJsonArray("categories").add(com.google.gson.JsonObject().apply {
                addProperty("id", 3); addProperty("level", 1); addProperty("name", "盆栽"); addProperty("pid", 0)
            })
            // Status 0 takes goods 4 off the goods the server lists, which is why the white filter
            // below finds nothing.
            server.state().rows("goods").first { it["id"].asLong == 4L }.addProperty("status", 0)
            // The changed branch on goods 5 places sku 1005 last in the branch sort.
            server.state().rows("goods").first { it["id"].asLong == 5L }.addProperty("branch_id", 10)
        }
        val main = buyer()
        homeList(main)
        main.findViewById<View>(R.id.tv_select_category).performClick()
        var drawer: GoodsCategoryFragment? = null
        // The drawer fragment may not be attached yet, so it is looked up again on every poll
        // until its second list holds three varieties.
        waitFor("the category drawer") {
            drawer = fragment(main)
            drawer?.view?.findViewById<RecyclerView>(R.id.rcv_category_two)?.adapter?.itemCount == 3
        }
        val varieties = drawer!!.requireView().findViewById<RecyclerView>(R.id.rcv_category_two)
        val rose = data(varieties).indexOfFirst { (it as com.dalsazo.entity.dao.CategoryTree).name == "玫瑰" }
        row(main, varieties, rose).performClick()
        val more = opened(MoreSellerActivity::class.java)
        assertEquals("更多卖家", more.findViewById<TextView>(R.id.tv_center_title).text.toString())
        val list = more.findViewById<RecyclerView>(R.id.rcv_seller_list)
        fun skus() = data(list).map { (it as ShopGoodRes).sku_id }
        // Sorted because only the set of rose skus matters here; their order is checked later by
        // the sorts.
        waitFor("the roses") { skus().sorted() == listOf(1001L, 1002L, 1003L) }

        // A colour with no goods: the tip, then the list without the colour.
        more.findViewById<View>(R.id.tv_select_category).performClick()
        pick("白色")
        // After the tip the list is reloaded without the colour and holds four skus, one more than
        // the first rose list.
        waitFor("the out-of-stock tip") { more.findViewById<TextView>(R.id.tv_none_tip).visibility == View.VISIBLE && skus().size == 4 }
        assertTrue(more.findViewById<TextView>(R.id.tv_none_tip).text.startsWith("【白色玫瑰】暂时缺货"))
        more.findViewById<View>(R.id.tv_select_category).performClick()
        pick("粉色")
        // Pink narrows the list to sku 1003 alone.
        waitFor("the pink rose") { skus() == listOf(1003L) }

        more.findViewById<EditText>(R.id.et_search_content).setText("没有这家")
        more.findViewById<View>(R.id.iv_start_search).performClick()
        // Nothing in that shop: the colour tip, and the list again without the colour, still empty.
        waitFor("no such shop") { skus().isEmpty() && more.findViewById<TextView>(R.id.tv_none_tip).text.startsWith("【粉色玫瑰】") }
        // A real sleep followed by draining the main looper lets any late reload land, so the next
        // assertion shows the list stays empty rather than being empty only for a moment.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(skus().isEmpty())
        more.findViewById<EditText>(R.id.et_search_content).setText("小李")
        more.findViewById<View>(R.id.iv_start_search).performClick()
        // A matching shop name brings back the same four skus as the list without a colour.
        waitFor("the shop's goods") { skus().size == 4 }

        // The six sorts; one direction flag flips on each tap.
        val orders = listOf(
            R.id.tv_price_sort to listOf(1001L, 1003L, 1002L, 1005L), R.id.tv_sales_sort to listOf(1003L, 1001L, 1002L, 1005L),
            R.id.tv_stock_sort to listOf(1005L, 1001L, 1002L, 1003L), R.id.tv_grade_sort to listOf(1001L, 1003L, 1002L, 1005L),
            R.id.tv_mature_sort to listOf(1002L, 1005L, 1001L, 1003L), R.id.tv_branch_sort to listOf(1002L, 1001L, 1003L, 1005L)
        )
        // The buttons are tapped once each in list order, so each expected order depends on the
        // direction left by the taps before it.
        for ((sort, order) in orders) {
            more.findViewById<View>(sort).performClick()
            waitFor("sort ${more.resources.getResourceEntryName(sort)}") { skus() == order }
        }
        // The arrow shows the direction sent: branch length ascending.
        val arrow = more.findViewById<TextView>(R.id.tv_branch_sort).compoundDrawables[0]
        // createdFromResId identifies which mipmap the arrow drawable was made from, here the
        // ascending-selected one.
        assertEquals(R.mipmap.home_list_sort_ascending_select, shadowOf(arrow).createdFromResId)

        // Back in the drawer, the cut flowers still list all their varieties.
        more.finish()
        val kinds = drawer!!.requireView().findViewById<RecyclerView>(R.id.rcv_category_one)
        row(main, kinds, data(kinds).indexOfFirst { (it as com.dalsazo.entity.dao.CategoryTree).name == "鲜切花" }).performClick()
        // Tapping the cut-flower kind again restores its three varieties, even though goods 4 was
        // taken off shelf.
        assertEquals(3, data(varieties).size)
        row(main, kinds, data(kinds).indexOfFirst { (it as com.dalsazo.entity.dao.CategoryTree).name == "盆栽" }).performClick()
        // The new kind has no children, so its varieties list is empty.
        assertTrue(data(varieties).isEmpty())
    }

    @Test
    fun supplierShopPageWithSearchSortAndPaging() {
        // With the eight copies, home's first page fills to 10 and the supplier's shop has 13
        // goods, so it needs a second page.
        addRoses()
        val main = buyer()
        val list = main.findViewById<RecyclerView>(R.id.rcv_flower_list)
        waitFor("the goods") { data(list).size == 10 }
        // Row 1 is the first goods, because home shows one row ahead of its data.
        row(main, list, 1).findViewById<View>(R.id.tv_seller_name).performClick()
        val shop = opened(SellerShopActivity::class.java)
        assertEquals("小李鲜花", shop.findViewById<TextView>(R.id.tv_seller_name).text.toString())
        // The shop's location loads after its name, so it is waited for separately.
        waitFor("the shop's place") { shop.findViewById<TextView>(R.id.tv_seller_location).text.toString() == "云南省 昆明市" }
        val goods = shop.findViewById<RecyclerView>(R.id.rcv_seller_good_list)
        waitFor("the first page") { data(goods).size == 10 }
        shop.findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoLoadMore()
        // Advancing the looper's clock lets the load-more footer finish, so the second page's
        // three goods arrive.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        waitFor("the next page") { data(goods).size == 13 }
        // The footer's closing animation runs on the clock: a refresh starts only after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        shop.findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoRefresh()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        waitFor("the refresh") { data(goods).size != 13 }
        // A refresh reloads from the first page, bringing the 13 goods back to 10.
        assertEquals(10, data(goods).size)

        shop.findViewById<EditText>(R.id.et_search_content).setText("戴安娜")
        shop.findViewById<View>(R.id.iv_start_search).performClick()
        // The search matches goods 3 alone.
        waitFor("the search") { goodsIds(goods) == listOf(3L) }
        shop.findViewById<EditText>(R.id.et_search_content).setText("")
        shop.findViewById<View>(R.id.iv_start_search).performClick()
        // An empty search term lists all goods again, first page only.
        waitFor("all again") { data(goods).size == 10 }
        shop.findViewById<View>(R.id.tv_price_sort).performClick()
        // One tap on the price sort puts goods 4 first.
        waitFor("dearest first") { goodsIds(goods).firstOrNull() == 4L }
    }

    @Test
    fun addToFavouritesFromDetails() {
        val main = buyer()
        val list = homeList(main)
        // The offset of one finds goods 3's row on home.
        row(main, list, goodsIds(list).indexOf(3L) + 1).performClick()
        val details = opened(FlowerDetailsActivity::class.java)
        details.findViewById<View>(R.id.tv_favorite).performClick()
        waitFor("the favourite") { latestToast() == "已收藏" }
        // The collects table then holds exactly one row, for sku 1003.
        assertEquals(listOf(1003L), synchronized(server) { server.state().rows("collects").map { it["sku_id"].asLong } })
    }
}
