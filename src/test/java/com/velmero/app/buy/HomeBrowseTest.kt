/*
 * Walks the home list through paging, each filter, the four sorts, search, a pull-to-refresh and
 * the colour picker. Every step changes the list's query, and the test waits for the adapter's
 * rows to match the expected goods ids. Filters combine, so each is turned off again before the
 * next is checked, bringing the list back to its first page of 10. The main looper's clock is
 * advanced by hand, because the refresh layout's load-more and refresh wait on it.
 */
package com.velmero.app.buy

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalsazo.entity.net.res.GoodsRes
import com.dalsazo.entity.net.res.ShopGoodRes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.velmero.app.R
import com.velmero.app.ui.home.more.MoreSellerActivity
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HomeBrowseTest : BuyerTestBase() {

    @Test
    fun homeShowsBannerGoodsFiltersSortsSearchAndPages() {
        // addRoses and the seeded goods give 13 goods in all: a first page of 10 and 3 more on
        // load-more.
        addRoses()
        val main = startAs("13800000002")
        val list = main.findViewById<RecyclerView>(R.id.rcv_flower_list)
        val adapter = list.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>
        fun rows() = adapter.data.map { it as GoodsRes }
        waitFor("the first page") { rows().size == 10 }
        val banner = list.findViewById<Banner<*, *>>(R.id.banner_container)
        // The banner sits inside the list, so it is found through the list; the seeded data has
        // two banner images.
        waitFor("the banner") { (banner.adapter?.realCount ?: 0) == 2 }

        val refresh = main.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
        // Load-more starts on the looper's clock, so the clock is advanced before the wait; 10 + 3
        // rows gives 13.
        refresh.autoLoadMore()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        waitFor("the next page") { rows().size == 13 }
        // The footer's closing animation runs on the clock: a refresh starts only after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        val bar = main.findViewById<View>(R.id.ll_fix)
        bar.findViewById<View>(R.id.tv_grade_select).performClick()
        pick("B级")
        waitFor("grade B only") { rows().map { it.id } == listOf(2L) }
        bar.findViewById<View>(R.id.tv_grade_select).performClick()
        pick("不限")
        waitFor("any grade") { rows().size == 10 }
        bar.findViewById<View>(R.id.tv_mature_select).performClick()
        pick("三开")
        waitFor("maturity 三开 only") { rows().map { it.id } == listOf(4L) }
        bar.findViewById<View>(R.id.tv_mature_select).performClick()
        pick("不限")
        waitFor("any maturity") { rows().size == 10 }
        bar.findViewById<View>(R.id.tv_label_select).performClick()
        pick("精品")
        waitFor("label 精品") { rows().map { it.id }.sorted() == listOf(1L, 3L) }
        // Label 精品 alone gives goods 1 and 3; adding the new-product tag narrows that to goods 3,
        // the only goods in both.
        bar.findViewById<View>(R.id.tv_new_product).performClick()
        waitFor("精品 and new") { rows().map { it.id } == listOf(3L) }
        bar.findViewById<View>(R.id.tv_label_select).performClick()
        pick("不限")
        waitFor("new goods") { rows().map { it.id }.sorted() == listOf(2L, 3L, 5L) }
        bar.findViewById<View>(R.id.tv_new_product).performClick()
        waitFor("no tags") { rows().size == 10 }
        // Each tag button is a toggle: a second tap removes the tag and the full first page comes
        // back.
        bar.findViewById<View>(R.id.tv_plt_recommend).performClick()
        waitFor("recommended") { rows().map { it.id }.sorted() == listOf(1L, 3L) }
        bar.findViewById<View>(R.id.tv_plt_recommend).performClick()
        waitFor("all goods again") { rows().size == 10 }

        // One direction flag serves all four sorts and flips on each tap: price descending, then
        // sales ascending, stock descending, grade ascending.
        bar.findViewById<View>(R.id.tv_price_sort).performClick()
        waitFor("dearest first") { rows().firstOrNull()?.id == 4L }
        bar.findViewById<View>(R.id.tv_sales_sort).performClick()
        waitFor("least sold first") { rows().take(2).map { it.id } == listOf(4L, 3L) }
        bar.findViewById<View>(R.id.tv_stock_sort).performClick()
        waitFor("most stock first") { rows().firstOrNull()?.id == 5L }
        bar.findViewById<View>(R.id.tv_grade_sort).performClick()
        waitFor("grade A first") { rows().firstOrNull()?.id == 1L }

        main.findViewById<EditText>(R.id.et_search_content).setText("西伯利亚")
        main.findViewById<View>(R.id.iv_start_search).performClick()
        waitFor("the search result") { rows().map { it.id } == listOf(4L) }
        // The stock is changed on the server while the search for goods 4 is active, so the
        // refresh must reload under that search and show the new stock.
        synchronized(server) {
            server.state().getAsJsonArray("goods").map { it.asJsonObject }.first { it["id"].asLong == 4L }
                .addProperty("stock", 7)
        }
        refresh.autoRefresh()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        waitFor("the refreshed stock") { rows().singleOrNull()?.stock == 7 }

        // The colour picker hands the chosen colours to "more sellers", which shows goods of any of them;
        // the keyboard's search action narrows the full list.
        bar.findViewById<View>(R.id.tv_color_select).performClick()
        val colours = popup()
        find(colours.findViewById(R.id.tfl_common)) { it is TextView && it.text.toString() == "红色" }!!.performClick()
        colours.findViewById<EditText>(R.id.et_search_content).apply { setText("粉"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        // The search for 粉 leaves one colour in the full list, which is then tapped.
        assertEquals(1, colours.findViewById<ViewGroup>(R.id.tfl_all).childCount)
        find(colours.findViewById(R.id.tfl_all)) { it is TextView && it.text.toString() == "粉色" }!!.performClick()
        colours.findViewById<View>(R.id.tv_sure).performClick()
        val more = next(main, MoreSellerActivity::class.java)
        // The two chosen colours reach the more-sellers screen as one extra joined by a bar.
        assertEquals("红色|粉色", more.intent.getStringExtra("color_intent_key"))
        val sellers = more.findViewById<RecyclerView>(R.id.rcv_seller_list)
        fun skus() = (sellers.adapter as BaseQuickAdapter<*, *>).data.map { (it as ShopGoodRes).sku_id }
        waitFor("red and pink goods") { skus().size == 10 }
        // Sku 1004 is not among the red or pink goods, so the sellers list leaves it out.
        assertTrue(1004L !in skus())
    }
}
