package com.velmero.app.shop

import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.velmero.app.R
import com.velmero.app.ServerTestBase
import com.velmero.app.seller.goods.GoodsFragment
import com.velmero.app.seller.goods.GoodsStatusListFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class GoodsManageTest : ServerTestBase() {

    private fun goods(id: Int) = synchronized(server) {
        server.state().getAsJsonArray("goods").map { it.asJsonObject }.first { it["id"].asInt == id }
    }

    private fun titles(list: RecyclerView) = rows(list).mapNotNull { it.findViewById<TextView>(R.id.tv_flower_name)?.text?.toString() }
    private fun prices(list: RecyclerView) = rows(list).mapNotNull { it.findViewById<TextView>(R.id.tv_price)?.text?.toString() }

    /** Types [text] into the latest input popup and confirms it. */
    private fun input(text: String) {
        allViews(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<EditText>().single().setText(text)
        tapInDialog("确定")
    }

    @Test
    fun listsSearchSortShelvesDeleteAndEdits() {
        val main = startAs("13800000001") as FragmentActivity
        selectTab(main, 3)
        val page = main.supportFragmentManager.fragments.filterIsInstance<GoodsFragment>().single()
        fun list(status: Int) = page.childFragmentManager.fragments.filterIsInstance<GoodsStatusListFragment>()
            .first { it.arguments!!.getInt("status_key") == status }.view!!.findViewById<RecyclerView>(R.id.rcv_goods_status_list)
        val on = list(1)
        waitFor("the goods on shelf") { on.adapter!!.itemCount == 5 }

        // search, then sort by price (first tap: high to low)
        page.view!!.findViewById<EditText>(R.id.et_search_content).setText("玫瑰")
        page.view!!.findViewById<TextView>(R.id.tv_search).performClick()
        waitFor("the roses") { on.adapter!!.itemCount == 3 }
        page.view!!.findViewById<TextView>(R.id.tv_price_sort).performClick()
        waitFor("sorted by price") { prices(on) == listOf("50.00", "48.00", "35.00") }
        assertEquals(listOf("玫瑰", "玫瑰", "玫瑰"), titles(on))

        // price and stock of the dearest rose (goods 1)
        rows(on)[0].findViewById<TextView>(R.id.tv_edit_price).performClick()
        input("66.5")
        waitFor("the new price") { goods(1)["price"].asInt == 6650 }
        rows(on)[0].findViewById<TextView>(R.id.tv_edit_stock).performClick()
        input("77")
        waitFor("the new stock") { goods(1)["stock"].asInt == 77 }
        waitFor("the row redrawn") { rows(on)[0].findViewById<TextView>(R.id.tv_stock).text == "库存:77" }

        // off the shelf
        rows(on)[0].findViewById<TextView>(R.id.tv_edit_off_or_upper).performClick()
        tapInDialog("确定")
        waitFor("goods 1 off shelf") { goods(1)["status"].asInt == 0 && on.adapter!!.itemCount == 2 }

        // the off-shelf tab has it with goods 6; put 6 on the shelf, delete 1
        page.view!!.findViewById<ViewPager>(R.id.vp_list).currentItem = 0
        val off = list(0)
        waitFor("the goods off shelf") { off.adapter!!.itemCount == 1 }
        page.view!!.findViewById<EditText>(R.id.et_search_content).setText("")
        page.view!!.findViewById<TextView>(R.id.tv_search).performClick()
        waitFor("all goods off shelf") { off.adapter!!.itemCount == 2 }
        rows(off).first { it.findViewById<TextView>(R.id.tv_flower_name).text == "百合" }
            .findViewById<TextView>(R.id.tv_edit_off_or_upper).performClick()
        tapInDialog("确定")
        waitFor("goods 6 on shelf") { goods(6)["status"].asInt == 1 && off.adapter!!.itemCount == 1 }
        rows(off)[0].findViewById<TextView>(R.id.tv_edit_more).performClick()
        tapInDialog("删除")
        tapInDialog("确定")
        waitFor("goods 1 deleted") { goods(1)["status"].asInt == -1 && titles(off).isEmpty() }
    }
}
