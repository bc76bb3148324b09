/*
 * Drives the florist's screens after logging in with the florist's phone through startAs: the
 * manager page, shop profile, variety applications, goods lists and editing, the sorting tabs and
 * the sales statistics. Most tests select a tab of the main activity, find that tab's fragment,
 * act through row taps, dialogs and picker results, and finally compare server rows with the
 * values sent. Server state is seeded directly before the screens load, some of it under a lock on
 * server. Those seeded orders, withdrawals, categories and parameters decide what each list must
 * show.
 */
package com.velmero.app.shop

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.*
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonParser
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.velmero.app.R
import com.velmero.app.seller.SellerMainActivity
import com.velmero.app.seller.goods.GoodsFragment
import com.velmero.app.seller.goods.GoodsStatusListFragment
import com.velmero.app.seller.goods.ope.AddCategoryActivity
import com.velmero.app.seller.goods.ope.OpeGoodsActivity
import com.velmero.app.seller.goods.record.ApplyRecordActivity
import com.velmero.app.seller.sorting.SortStatusListFragment
import com.velmero.app.seller.sorting.SortingFragment
import com.velmero.app.ui.home.HomeFragment
import com.velmero.app.ui.my.after.shop.ShopAfterSalesActivity
import com.velmero.app.ui.my.center.SellerManagerActivity
import com.velmero.app.ui.my.center.ShopProfileActivity
import com.velmero.app.ui.my.shop.ShopStatisticsActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.*

/** The florist's jobs (J36-J42). */
@RunWith(RobolectricTestRunner::class)
class SellerTest : ShopTestBase() {

    // first throws when no goods row has the id, so a missing row fails the test at once.
    private fun goods(id: Int) = table("goods").first { it["id"].asInt == id }

    /** The florist's main screen on tab [tab], and that tab's fragment of type [F]. */
    private inline fun <reified F : androidx.fragment.app.Fragment> tab(tab: Int): Pair<Activity, F> {
        val main = startAs("13800000001")
        selectTab(main, tab)
        return main to (main as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<F>().single()
    }

    @Test
    fun managerShowsBalanceLastWithdrawalFrozenMoneyAndLinks() {
        placeOrder(2)
        synchronized(server) {
            // Two withdrawals for user 1. The manager must show 234.56, the one with status 0, as
            // the last withdrawal.
            server.state().getAsJsonArray("cashes").addAll(JsonParser().parse("""[
                {"id": 1, "user_id": 1, "cash_amount": 10000, "status": 1}, {"id": 2, "user_id": 1, "cash_amount": 23456, "status": 0}]""").asJsonArray)
        }
        val main = startAs("13800000001")
        selectTab(main, 4)
        main.tap(R.id.tv_sale_manager)
        val manager = next(main, SellerManagerActivity::class.java)
        val shown = listOf(R.id.tv_available_balance, R.id.tv_cash_num, R.id.tv_to_be_thawed_price)
        // frozen: the paid order's 50.00 x 2 less the commission 1.00
        waitFor("the three amounts") { shown.map { manager.findViewById<TextView>(it).text.toString() } == listOf("￥500.00", "￥234.56", "￥99.0") }

        // Each link must start exactly the named activity. nextStartedActivity consumes the
        // intent, so each pass of the loop checks only its own click.
        mapOf(R.id.tv_apply_supply to AddCategoryActivity::class.java, R.id.tv_transaction_summary to ShopStatisticsActivity::class.java,
            R.id.tv_after_sale to ShopAfterSalesActivity::class.java, R.id.tv_edit_profile to ShopProfileActivity::class.java)
            .forEach { (id, cls) ->
                manager.findViewById<View>(id).performClick()
                assertEquals(cls.name, shadowOf(manager).nextStartedActivity.component!!.className)
            }
        // "my orders" goes back to the main screen's sorting tab
        manager.tap(R.id.tv_my_order_list)
        // Finds the bottom bar by walking the main window's views. Menu item 2 is the sorting tab
        // the manager returns to.
        val nav = allViews(main.window.decorView).first { it is BottomNavigationView } as BottomNavigationView
        waitFor("the sorting tab") { nav.selectedItemId == nav.menu.getItem(2).itemId }
        assertTrue(manager.isFinishing)
    }

    @Test
    fun shopProfileIconUploadedAndShortNameSaved() {
        val profile = fromManager(R.id.tv_edit_profile, ShopProfileActivity::class.java)
        val name = profile.findViewById<EditText>(R.id.et_simple_name)
        // The shop's stored short name fills the field asynchronously, so the test waits for it
        // before clearing it.
        waitFor("the shop") { name.text.toString() == "小李鲜花" }
        name.setText("")
        profile.tap(R.id.tv_save)
        // An empty short name is refused with a toast, and loaded() still holds afterwards.
        assertEquals("简称不能为空", latestToast())
        assertTrue(loaded())

        profile.tap(R.id.iv_shop_icon)
        // The icon tap starts the picker, and deliver returns the picked picture for upload.
        deliver(profile)
        name.setText("李记鲜花")
        profile.tap(R.id.tv_save)
        waitFor("the save") { latestToast() == "更新资料成功" }
        val shop = table("shops")[0]
        assertEquals("李记鲜花", shop["store_name"].asString)
        // The stored icon must be a new URL under the media host with the shop_ prefix, and
        // uploaded must find content for it.
        assertTrue(shop["icon"].asString, shop["icon"].asString.startsWith("http://media.example//shop_"))
        assertTrue(uploaded(shop["icon"].asString).isNotEmpty())
    }

    @Test
    fun applyForVarietiesFromTheDrawerThenTheRecords() {
        // Adds a top-level category with no children. Selecting it later must leave the second
        // column empty.
        synchronized(server) { server.state().getAsJsonArray("categories").add(JsonParser().parse("""{"id": 3, "level": 1, "name": "绿植", "pid": 0}""")) }
        val (main, goods) = tab<GoodsFragment>(3)
        // The right button of the goods tab's action bar opens AddCategoryActivity.
        tapRight(goods.requireView().findViewById<ViewGroup>(R.id.action_bar))
        val add = next(main, AddCategoryActivity::class.java)
        waitFor("the categories") { loaded() }
        add.tap(R.id.tv_commit)
        // Committing with no variety chosen is refused with a toast.
        assertEquals("请选择您的供货品种", latestToast())

        add.tap(R.id.ll_select_type)
        waitFor("the drawer") { dialogShows("商品分类") }
        tapRowInDialog(R.id.rcv_category_two, "百合")
        tapRowInDialog(R.id.rcv_category_one, "配叶配草")
        // Choices in the second column are kept across switches of the first column. Varieties
        // from two parents therefore end up selected together.
        tapRowInDialog(R.id.rcv_category_two, "尤加利")
        // a variety without children empties the second column
        tapRowInDialog(R.id.rcv_category_one, "绿植")
        assertEquals(emptyList<String>(), texts(ShadowDialog.getLatestDialog().findViewById(R.id.rcv_category_two), R.id.tv_category_name))
        tapInDialog("确定")
        assertEquals("百合  尤加利  ", add.text(R.id.tv_select_type_category))
        add.type(R.id.et_details_des, "扩大经营")
        add.findViewById<CheckBox>(R.id.cb_agree).isChecked = true
        add.tap(R.id.tv_commit)
        waitFor("the application") { add.isFinishing }
        assertEquals("提交成功，请耐心等待审核", latestToast())
        // This screen stores type 0, where the open-shop flow stores type 1; status 0 in both.
        assertEquals(listOf(0L, 0L), table("category_applys").single().let { a -> listOf(a["type"].asLong, a["status"].asLong) })

        tapRight(add)
        val list = next(add, ApplyRecordActivity::class.java).list(R.id.rcv_record_list)
        waitFor("the record") { texts(list, R.id.tv_status) == listOf("等待审核") }
        // The record groups each variety under its parent category's name.
        assertEquals(listOf("鲜切花:百合、配叶配草:尤加利"), texts(list, R.id.tv_type))
        assertEquals(listOf("申请开通:扩大经营"), texts(list, R.id.tv_remark))
    }

    @Test
    fun goodsListsSearchSortShelvesDeleteAndEdits() {
        val (_, goodsTab) = tab<GoodsFragment>(3)
        val v = goodsTab.requireView()
        // list(status) returns the goods recycler of one status page inside the goods tab. The
        // test uses 1 for on shelf and 0 for off shelf.
        fun list(status: Int) = page<GoodsStatusListFragment>(goodsTab.requireActivity(), status, goodsTab)
            .list(R.id.rcv_goods_status_list)
        fun search(key: String) {
            v.type(R.id.et_search_content, key)
            v.tap(R.id.tv_search)
        }
        val on = list(1)
        // Five seeded goods are on the shelf before any search.
        waitFor("the goods on shelf") { texts(on, R.id.tv_flower_name).size == 5 }

        // search, then sort by price (first tap: high to low)
        search("玫瑰")
        waitFor("the roses") { texts(on, R.id.tv_flower_name) == listOf("玫瑰", "玫瑰", "玫瑰") }
        v.tap(R.id.tv_price_sort)
        // The three roses, sorted by price from high to low: 50.00, 48.00, 35.00.
        waitFor("sorted by price") { texts(on, R.id.tv_price) == listOf("50.00", "48.00", "35.00") }

        rows(on)[0].tap(R.id.tv_edit_price)
        inputInDialog("66.5")
        // 66.5 is stored as 6650, in hundredths, and the row shows it with two decimals.
        waitFor("the new price") { goods(1)["price"].asInt == 6650 && texts(on, R.id.tv_price)[0] == "66.50" }
        // a refused price changes nothing
        rows(on)[0].tap(R.id.tv_edit_price)
        // A price of 0 is refused by the server with a generic failure toast, and goods 1 keeps
        // 6650.
        inputInDialog("0")
        waitFor("the refusal") { latestToast() == "操作失败" }
        assertEquals(6650, goods(1)["price"].asInt)
        // an empty price or stock sends nothing
        rows(on)[0].tap(R.id.tv_edit_price)
        inputInDialog("")
        assertEquals("请输入价格", latestToast())
        rows(on)[0].tap(R.id.tv_edit_stock)
        inputInDialog("")
        assertEquals("请输入库存", latestToast())
        rows(on)[0].tap(R.id.tv_edit_stock)
        inputInDialog("77")
        waitFor("the new stock") { goods(1)["stock"].asInt == 77 && texts(on, R.id.tv_stock)[0] == "库存:77" }

        // goods 1 off the shelf, goods 6 on, goods 1 deleted
        rows(on)[0].tap(R.id.tv_edit_off_or_upper)
        tapInDialog("确定")
        // Off the shelf sets status 0. The roses search still applies, so the on-shelf page drops
        // from three rows to two.
        waitFor("goods 1 off shelf") { goods(1)["status"].asInt == 0 && texts(on, R.id.tv_flower_name).size == 2 }
        // Moving the pager to page 0 shows the off-shelf list, still filtered by the roses search.
        // It shows one row until the key is cleared.
        v.findViewById<ViewPager>(R.id.vp_list).currentItem = 0
        val off = list(0)
        waitFor("goods 1 off shelf") { texts(off, R.id.tv_flower_name).size == 1 }
        search("")
        waitFor("all goods off shelf") { texts(off, R.id.tv_flower_name).size == 2 }
        rowWith(off, "百合").tap(R.id.tv_edit_off_or_upper)
        tapInDialog("确定")
        waitFor("goods 6 on shelf") { goods(6)["status"].asInt == 1 && texts(off, R.id.tv_flower_name).size == 1 }
        rows(off)[0].tap(R.id.tv_edit_more)
        // The row's more menu offers delete, and the confirmation follows in a second dialog.
        tapInDialog("删除")
        tapInDialog("确定")
        // Deleting marks goods 1 with status -1, and the off-shelf list becomes empty.
        waitFor("goods 1 deleted") { goods(1)["status"].asInt == -1 && texts(off, R.id.tv_flower_name).isEmpty() }
    }

    @Test
    fun addGoodsThenEditAndCopy() {
        // goods 1 with a second picture
        val kept = goods(1)["images"].deepCopy()
        synchronized(server) { goods(1)["images"].asJsonArray.add(JsonParser().parse("""{"index": 1, "img_url": "http://goods.seller.example/b.png"}""")) }
        val listed = goods(1)["images"].deepCopy()
        val (main, goodsTab) = tab<GoodsFragment>(3)
        tapLeft(goodsTab.requireView().findViewById<ViewGroup>(R.id.action_bar))
        val add = next(main, OpeGoodsActivity::class.java)
        waitFor("the shop's categories") { loaded() }

        add.tap(R.id.ll_category)
        tapRowInDialog(R.id.rcv_category_two, "玫瑰")
        add.tap(R.id.ll_city)
        waitFor("the region picker") { dialogShows("城市选择") }
        // The region picker is confirmed at its starting position, which yields district 440103
        // below.
        tapInDialog("确定")
        add.tap(R.id.ll_color)
        tapRowInDialog(R.id.rcv_color, "粉色")
        mapOf(R.id.ll_grade to "A级", R.id.ll_branch_len to "50cm", R.id.ll_specs to "20枝/扎", R.id.ll_mature to "二开",
            R.id.ll_flaw to "无瑕疵", R.id.ll_merit to "花头大").forEach { (row, name) ->
            add.findViewById<View>(row).performClick()
            tapInDialog(name)
        }
        // Every required field is filled with its value, so only the price and picture checks can
        // still stop the submit.
        mapOf(R.id.et_src_location_value to "云南斗南", R.id.et_stock_value to "50", R.id.et_weight_value to "1.5",
            R.id.et_price_value to "19.9", R.id.et_details_des to "新鲜粉玫瑰").forEach { (id, text) -> add.findViewById<EditText>(id).setText(text) }
        add.type(R.id.et_price_value, ".")
        tapRight(add)
        // A lone dot as price is refused before the picture check, so the price must be retyped
        // before the missing picture is reported.
        assertEquals("请先输入价格", latestToast())
        add.type(R.id.et_price_value, "19.9")
        tapRight(add)
        assertEquals("至少需要上传一张商品图片", latestToast())
        rows(add.findViewById(R.id.rcv_pic)).last().performClick()
        deliver(add)
        tapRight(add)
        waitFor("the goods added") { add.isFinishing }
        assertEquals("新增商品成功", latestToast())
        val added = table("goods").last()
        // One string compares id 7, status 1, price 1990 (19.9 in hundredths), stock 50, weight
        // 1500 (1.5 x 1000), the six option ids, district 440103 and the category path.
        assertEquals("7 1 1990 50 1500 1 9 6 12 4 14 440103 [1,11,112]", listOf("id", "status", "price", "stock", "weight", "grade_id",
            "branch_id", "spec_id", "maturity_id", "flaw_id", "merit_id", "district_id").joinToString(" ") { added[it].asString } + " " + added["cate"])

        // edit and copy goods 1 from its row's "..." menu
        val on = page<GoodsStatusListFragment>(main, 1, goodsTab).list(R.id.rcv_goods_status_list)
        waitFor("goods 1 listed") { texts(on, R.id.tv_price).contains("50.00") }
        // Goods 1 is the row priced 50.00, and its more menu holds edit and copy.
        rowWith(on, "50.00").tap(R.id.tv_edit_more)
        tapInDialog("编辑")
        val edit = next(main, OpeGoodsActivity::class.java)
        assertEquals("A级", edit.text(R.id.tv_grade_value))
        edit.type(R.id.et_price_value, "52")
        // the second picture deleted: only the first is kept
        (rows(edit.findViewById(R.id.rcv_pic))[1] as ViewGroup).getChildAt(1).performClick()
        tapRight(edit)
        waitFor("the goods edited") { edit.isFinishing }
        assertEquals("编辑商品成功", latestToast())
        assertEquals(5200L, goods(1)["price"].asLong)
        // With the added picture deleted, the images equal the snapshot taken before it was added.
        assertEquals(kept, goods(1)["images"])

        // The row still shows 50.00 after the edit to 52, and the copy starts from this row.
        rowWith(on, "50.00").tap(R.id.tv_edit_more)
        tapInDialog("复制")
        val copy = next(main, OpeGoodsActivity::class.java)
        copy.type(R.id.et_stock_value, "10")
        // a new picture beside the listed ones: only it is uploaded (the list's start of this screen is
        // taken off the queue first; the picker ignores a tap too soon after the last one)
        while (shadowOf(copy).nextStartedActivityForResult != null) Unit
        // The tap is repeated inside the condition until a picker start is queued, because a tap
        // too soon after the last one is ignored.
        waitFor("the picker") { rows(copy.findViewById(R.id.rcv_pic)).last().performClick(); shadowOf(copy).peekNextStartedActivityForResult() != null }
        deliver(copy)
        tapRight(copy)
        waitFor("the copy added") { copy.isFinishing }
        assertEquals("新增商品成功", latestToast())
        val copied = table("goods").last()
        // The copy gets id 8 and the typed stock 10. Its price is 5000, the 50.00 the row still
        // showed, not the edited 52.
        assertEquals(listOf(8L, 10L, 5000L), listOf("id", "stock", "price").map { copied[it].asLong })
        val images = copied["images"].asJsonArray
        // The copy keeps both listed pictures in order, and only the third was newly uploaded.
        assertEquals(listed.asJsonArray.toList(), images.take(2))
        assertTrue(uploaded(images[2].asJsonObject["img_url"].asString).isNotEmpty())
    }

    @Test
    fun sortingChecksInPaidItemsAndListsDeliveredAndCompletedOnes() {
        // Orders in states 2, 3 and 4 show on the sorting pages for waiting, delivered and
        // completed orders.
        val paid = placeOrder(2)
        val delivered = placeOrder(3)
        val done = placeOrder(4)
        // created today, inside the check-in window the platform's params 8 and 9 open
        val today = SimpleDateFormat("yyyy-MM-dd").format(Date())
        listOf(paid, delivered, done).forEach { order(it)["order"].asJsonObject.addProperty("create_time", "$today 00:00:30") }
        // The paid order's first item becomes price 10 and quantity 3. That is 30 hundredths,
        // shown below as 0.30 for both the note and the total.
        order(paid)["items"].asJsonArray[0].asJsonObject.apply { addProperty("price", 10); addProperty("quantity", 3) }

        val main = startAs("13800000001")
        // The platform's parameters are held statically by HomeFragment and must be loaded before
        // the sorting tab uses them.
        waitFor("the platform's params") { HomeFragment.mAttachParamsList.isNotEmpty() }
        selectTab(main, 2)
        val sorting = (main as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<SortingFragment>().single()
        // The four status pages, in order: waiting for check-in, checked in, delivered and
        // completed, as the waits below use them.
        val pages = sorting.childFragmentManager.fragments.filterIsInstance<SortStatusListFragment>().map { it.requireView() }
        fun list(i: Int) = pages[i].list(R.id.rcv_sort_list)
        fun search(i: Int, key: String) {
            pages[i].type(R.id.et_user_key, key)
            pages[i].tap(R.id.tv_search)
        }
        fun ids(i: Int) = texts(list(i), R.id.tv_order_id)

        // waiting for check-in: tick the order's item and put it in
        waitFor("the paid order") { ids(0) == listOf("订单号:$paid") }
        assertEquals(listOf("￥0.30", "0.30"), listOf(R.id.tv_single_note, R.id.tv_total_price).flatMap { texts(list(0), it) })
        val box = rows(list(0))[0].findViewById<CheckBox>(R.id.check_box_item)
        // The item's check box is visible on a waiting order.
        assertEquals(View.VISIBLE, box.visibility)
        rows(list(0))[0].tap(R.id.tv_settlement)
        // Settling with no item ticked is refused with a toast.
        waitFor("the tip") { latestToast() == "请先选择入位商品" }
        box.performClick()
        rows(list(0))[0].tap(R.id.tv_settlement)
        // Check-in sets every item of the order to status 2 and removes the order from page 0.
        waitFor("the check-in") { order(paid)["items"].asJsonArray.all { it.asJsonObject["status"].asInt == 2 } && ids(0).isEmpty() }

        search(1, "")
        waitFor("the checked-in order") { ids(1) == listOf("订单号:$paid") }
        waitFor("the delivered order") { ids(2) == listOf("订单号:$delivered") }
        waitFor("the completed order") { ids(3) == listOf("订单号:$done") }

        // search by container (5 characters) or order id; shorter is refused
        fun container(id: Long) = order(id)["order"].asJsonObject["container_id"].asLong.toString()
        // A three-character key is neither a container nor an order id, so it is refused with a
        // toast.
        search(3, "123")
        waitFor("the tip") { latestToast() == "请输入正确的货柜号或订单号" }
        // The delivered order's container does not match on the completed page, so that list
        // empties.
        search(3, container(delivered))
        waitFor("no match") { ids(3).isEmpty() }
        search(3, container(done))
        waitFor("the container") { ids(3) == listOf("订单号:$done") }
        // Searching by the order id alone finds the same completed order as its container did.
        search(3, done.toString())
        waitFor("the order id") { ids(3) == listOf("订单号:$done") }

        pages[2].tap(R.id.tv_select_date)
        // Choosing next year's date selects a period with no orders, so the delivered page
        // empties.
        pick(0, Calendar.getInstance()[Calendar.YEAR] + 1)
        tapInDialog("确定")
        waitFor("the next year's list") { ids(2).isEmpty() }

        // 11 more paid, the newest 2 already in: the second page starts after the 10 the first had
        table("users").first { it["id"].asLong == 2L }.addProperty("balance", 10000000)
        val more = (1..11).map { placeOrder(2, count = 1) }
        // The newest two are marked checked in, which leaves nine new waiting orders. The first
        // server page of ten holds eight of them, so eight rows show before load more brings the
        // ninth.
        more.takeLast(2).forEach { order(it)["items"].asJsonArray.forEach { i -> i.asJsonObject.addProperty("status", 2) } }
        search(0, "")
        waitFor("the first page") { ids(0).size == 8 }
        pages[0].findViewById<SmartRefreshLayout>(R.id.refresh_layout).autoLoadMore()
        waitFor("the second page") { ids(0).size > 8 }
        // All nine waiting orders, newest first.
        assertEquals(more.dropLast(2).reversed().map { "订单号:$it" }, ids(0))
    }

    @Test
    fun sortingOpensOnTheCheckInWindowsDayAndOneTabShowsAfterRotation() {
        // check-in from 23:00 for a few hours past now: before 23:00 the window began yesterday
        val day = Calendar.getInstance()
        val hour = day[Calendar.HOUR_OF_DAY]
        // Sets parameter 8 to 23 and parameter 9 to three hours past now, capped at 24. The map
        // lookup leaves every other parameter untouched.
        table("attach_params").forEach { p -> mapOf(8 to 23, 9 to minOf(hour + 3, 24))[p["id"].asInt]?.let { p.addProperty("param_value", "$it") } }
        // Before 23:00 the expected date shown is yesterday's.
        if (hour < 23) day.add(Calendar.DAY_OF_MONTH, -1)

        val main = startAs("13800000001")
        waitFor("the platform's params") { HomeFragment.mAttachParamsList.any { it.id == 8 && it.param_value == "23" } }
        // A separate SellerMainActivity is built from the same intent, so that its controller can
        // recreate it.
        val seller = Robolectric.buildActivity(SellerMainActivity::class.java, main.intent).setup()
        selectTab(seller.get(), 2)
        val sorting = seller.get().supportFragmentManager.fragments.filterIsInstance<SortingFragment>().single()
        val waiting = sorting.childFragmentManager.fragments.filterIsInstance<SortStatusListFragment>()[0].requireView()
        waitFor("the window's day") { waiting.text(R.id.tv_select_date) == SimpleDateFormat("yyyy年MM月dd日").format(day.time) }

        // After recreate, selecting tab 3 must leave exactly one visible fragment in the
        // container, the goods fragment.
        seller.recreate()
        fun shown() = seller.get().supportFragmentManager.fragments.filter { it.isVisible && it.id == R.id.fl_fragment_container }.map { it.javaClass }
        selectTab(seller.get(), 3)
        assertEquals(listOf(GoodsFragment::class.java), shown())
    }

    @Test
    fun statisticsByDateRangeAndLogisticsLevel() {
        placeOrder(2, sku = 1001, count = 2)
        // Two of SKU 1001 with the default self-pickup, and one of SKU 1004 with logistics 2.
        placeOrder(2, sku = 1004, count = 1, logistics = 2)
        val stats = fromManager(R.id.tv_transaction_summary, ShopStatisticsActivity::class.java)
        val list = stats.list(R.id.rcv_list)
        // Skips rows without a type name. Each remaining row becomes its type name followed, for
        // each dynamic line, by category, count, total and unit price, separated by spaces.
        fun table() = rows(list).filter { it.findViewById<View>(R.id.tv_type_name) != null }.map { row ->
            val lines = row.findViewById<ViewGroup>(R.id.ll_dynamic)
            row.text(R.id.tv_type_name) + (0 until lines.childCount).joinToString("") { i ->
                listOf(R.id.tv_category, R.id.tv_count, R.id.tv_total_price, R.id.tv_pre_price)
                    .joinToString(" ", " ") { lines.getChildAt(i).findViewById<TextView>(it).text }
            }
        }
        fun logistics(name: String) {
            stats.tap(R.id.tv_select_logistic)
            tapInDialog(name)
        }

        // Self-pickup is the default filter, showing the roses at 2 x 50.00 = 100.00.
        waitFor("the self-pickup sales, the default") { table() == listOf("玫瑰 玫瑰 2 100.00 50.00") }
        logistics("1级物流(货柜号1开头)")
        waitFor("level 1 sales") { table() == listOf("百合 百合 1 80.00 80.00") }
        logistics("不限")
        waitFor("all sales") { table() == listOf("玫瑰 玫瑰 2 100.00 50.00", "百合 百合 1 80.00 80.00") }

        // a start after the end is refused
        stats.tap(R.id.tv_select_start_date)
        // Next year as the start falls after the current end date, so it is refused with a toast.
        pick(0, Calendar.getInstance()[Calendar.YEAR] + 1)
        tapInDialog("确定")
        assertEquals("起始日期要小于结束日期", latestToast())
    }
}
