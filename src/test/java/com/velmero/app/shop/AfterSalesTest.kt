/*
 * Exercises after-sales against the test server's afters table. The buyer applies from a completed
 * order, sees requests split by status tab, cancels one and edits another; the florist appeals and
 * compensates. Each test starts from orders made by placeOrder and reaches screens by tapping
 * through real activities. After each submit it waits for the screen to finish or for a toast,
 * then reads the stored record to check the exact fields sent. Photos come from picker results
 * passed in with deliver, and uploaded confirms that each new image URL was stored.
 */
package com.velmero.app.shop

import android.widget.*
import com.dalsazo.core.widget.pic.GridImageAdapter
import com.velmero.app.R
import com.velmero.app.ui.my.after.apply.ApplyAfterSalesActivity
import com.velmero.app.ui.my.after.buyer.BuyerAfterSalesActivity
import com.velmero.app.ui.my.after.buyer.BuyerAfterSalesListFragment
import com.velmero.app.ui.my.after.ope.AfterSalesOpeActivity
import com.velmero.app.ui.my.after.ope.ShopAfterSalesOpeActivity
import com.velmero.app.ui.my.after.shop.ShopAfterSalesActivity
import com.velmero.app.ui.my.after.shop.ShopAfterSalesListFragment
import com.velmero.app.ui.my.order.MyOrdersActivity
import com.velmero.app.ui.my.order.OrderListFragment
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** After-sales: the buyer's request, its list and edit (J20-J22), and the shop's handling (J43). */
@RunWith(RobolectricTestRunner::class)
class AfterSalesTest : ShopTestBase() {

    private fun afters() = table("afters")

    /**
     * status selects the tab page of BuyerAfterSalesActivity. The tests use 0 for all requests, 1
     * for pending and 2 for handled.
     */
    private fun buyerList(status: Int, list: BuyerAfterSalesActivity) =
        page<BuyerAfterSalesListFragment>(list, status).list(R.id.rcv_after_sales_list)

    @Test
    fun applyOnACompletedOrderWithAPhoto() {
        // placeOrder(4) makes an order that shows on MyOrdersActivity page 4, whose right button
        // offers after-sales.
        val orderId = placeOrder(4)
        val orders = fromMe("2", R.id.tv_order, MyOrdersActivity::class.java)
        val done = page<OrderListFragment>(orders, 4).list(R.id.rcv_order_list)
        waitFor("the completed order") { texts(done, R.id.tv_ope_right).contains("申请售后") }
        rows(done)[0].tap(R.id.tv_ope_right)

        val apply = next(orders, ApplyAfterSalesActivity::class.java)
        // Ticks the select-all box in the first goods block of the dynamic list. Without it there
        // would be no checked goods to request for.
        apply.findViewById<LinearLayout>(R.id.ll_dynamic).getChildAt(0).tap(R.id.check_box_all)
        tapRight(apply)
        // turned once: still the request for the checked goods
        val ope = Robolectric.buildActivity(AfterSalesOpeActivity::class.java, shadowOf(apply).nextStartedActivity).setup().recreate().get()
        ope.tap(R.id.tv_problem_des)
        tapInDialog("规格问题")
        ope.tap(R.id.tv_solution_select)
        tapInDialog("补发")
        ope.type(R.id.et_count_value, "1")
        ope.type(R.id.et_details_des, "规格不对")
        tapRight(ope)
        // Problem, solution, count and description are filled but there is no picture, so submit
        // is refused with a toast.
        assertEquals("请选图片", latestToast())

        // a photo from PictureSelector, uploaded through the Qiniu replacement
        rows(ope.findViewById(R.id.rcv_pic)).last().performClick()
        deliver(ope)
        assertEquals(1, (ope.list(R.id.rcv_pic).adapter as GridImageAdapter).data.size)
        tapRight(ope)
        waitFor("the request recorded") { ope.isFinishing }
        assertEquals("提交成功，请耐心等待审核", latestToast())
        val record = afters().single()
        assertEquals(orderId, record["order_id"].asLong)
        // The two dialog choices are stored as problem_type 2 and solution_way 1, next to the
        // typed count 1.
        assertEquals(listOf(2L, 1L, 1L), listOf("problem_type", "solution_way", "count").map { record[it].asLong })
        val image = record["images"].asJsonArray.single().asJsonObject["img_url"].asString
        // A new image is stored under the after-sales host with the after_ prefix, and uploaded
        // must find content for that URL.
        assertTrue(image, image.startsWith("http://afters.shop.example/after_"))
        assertTrue(uploaded(image).isNotEmpty())
    }

    @Test
    fun buyerListTabsAndCancel() {
        val pending = placeOrder(4)
        val handled = placeOrder(4)
        applyAfterSales(pending)
        applyAfterSales(handled)
        // Edits the server state under its lock to mark the second request handled (status 2).
        // That makes the pending and handled tabs each show exactly one request.
        synchronized(server) { afters().first { it["order_id"].asLong == handled }.addProperty("status", 2) }

        val list = fromMe("2", R.id.tv_after_sale, BuyerAfterSalesActivity::class.java)
        // The all tab shows both requests whatever their status.
        waitFor("all requests") { texts(buyerList(0, list), R.id.tv_order_code).size == 2 }
        waitFor("the pending one") { texts(buyerList(1, list), R.id.tv_order_code) == listOf("订单号:$pending") }
        waitFor("the handled one") { texts(buyerList(2, list), R.id.tv_order_code) == listOf("订单号:$handled") }

        rows(buyerList(1, list))[0].tap(R.id.tv_ope_left)
        tapInDialog("取消售后")
        waitFor("the cancel") { texts(buyerList(1, list), R.id.tv_order_code).isEmpty() }
        // Cancelling keeps the record and sets its status to -1. The pending tab then drops it.
        assertEquals(-1, afters().first { it["order_id"].asLong == pending }["status"].asInt)
    }

    @Test
    fun buyerViewsAndEditsOwnRequest() {
        applyAfterSales(placeOrder(4))
        val list = fromMe("2", R.id.tv_after_sale, BuyerAfterSalesActivity::class.java)
        waitFor("the request") { texts(buyerList(1, list), R.id.tv_order_code).size == 1 }
        rows(buyerList(1, list))[0].tap(R.id.tv_ope_right)
        val ope = next(list, AfterSalesOpeActivity::class.java)
        // The form loads the stored request asynchronously, so the test waits for the seeded
        // description before reading the problem field.
        waitFor("the request's details") { ope.text(R.id.et_details_des) == "花头折断" }
        assertEquals("损伤", ope.text(R.id.tv_problem_des))

        // more than the quantity (2) is refused
        ope.tap(R.id.tv_solution_select)
        tapInDialog("降级补偿")
        ope.type(R.id.et_details_des, "花头折断，叶子发黄")
        ope.type(R.id.et_count_value, "3")
        tapRight(ope)
        // The server, not the form, rejects a count of 3. The form stays open, so the count can be
        // retyped to 2 and submitted again.
        waitFor("the server's answer") { latestToast() == "售后数量错误" }
        ope.type(R.id.et_count_value, "2")
        // a new picture beside the stored one: only it is uploaded
        rows(ope.findViewById(R.id.rcv_pic)).last().performClick()
        deliver(ope)
        tapRight(ope)
        waitFor("the edit saved") { ope.isFinishing }
        assertEquals("保存成功", latestToast())
        val record = afters().single()
        assertEquals(listOf("花头折断，叶子发黄", "降级补偿"), listOf(record["remark"].asString, record["solution_name"].asString))
        // The chosen solution is stored as solution_way 2, with the corrected count of 2.
        assertEquals(listOf(2L, 2L), listOf(record["solution_way"].asLong, record["count"].asLong))
        val images = record["images"].asJsonArray.map { it.asJsonObject["img_url"].asString }
        // The stored picture keeps its original URL in first place, and the new upload is appended
        // after it.
        assertEquals("http://afters.shop.example/a.png", images[0])
        assertTrue(uploaded(images[1]).isNotEmpty())
    }

    @Test
    fun shopReminderListDetailsAppealAndCompensate() {
        // With count = 1 the order holds a single item worth 55.00, which caps the compensation
        // below.
        applyAfterSales(placeOrder(4, count = 1))
        // Read before compensating, so the buyer's credit can be checked as a difference
        // afterwards.
        val buyerBalance = balance(2)

        // the reminder on the florist's main screen leads to the shop's after-sales
        val main = startAs("13800000001")
        waitFor("the reminder") { dialogShows("您有未处理的售后订单") }
        tapInDialog("确定")
        val afterSales = next(main, ShopAfterSalesActivity::class.java)
        val pending = page<ShopAfterSalesListFragment>(afterSales, 1)
        val list = pending.list(R.id.rcv_after_sales_list)
        waitFor("the pending request") { texts(list, R.id.tv_ope_right).size == 1 }
        pending.type(R.id.et_user_key, "123")
        pending.tap(R.id.tv_search)
        // A three-character key is refused with a toast as not a valid order number.
        assertEquals("请输入正确订单号", latestToast())

        rows(list)[0].tap(R.id.tv_ope_right)
        val ope = next(afterSales, ShopAfterSalesOpeActivity::class.java)
        waitFor("the request's details") { ope.findViewById<TextView>(R.id.tv_seller_des).text == "暂无申诉内容" }
        ope.tap(R.id.tv_after_sales_shop_des)
        inputInDialog("发货时花是好的")
        waitFor("the appeal") { latestToast() == "申诉成功，请耐心等候" }
        // The appeal text is stored as appeal_content on the only record.
        assertEquals("发货时花是好的", afters()[0]["appeal_content"].asString)

        // compensate: no number, or more than the item's worth (55.00), is refused
        val amount = ope.findViewById<EditText>(R.id.et_compensate_value)
        // "." is not a number, 60 exceeds the 55.00 item, and 20 is accepted. The when maps each
        // input to the toast it must produce.
        for (yuan in listOf(".", "60", "20")) {
            amount.setText(yuan)
            ope.tap(R.id.tv_after_sales_shop_compensate)
            tapInDialog("确定")
            waitFor("the answer to $yuan") { latestToast() == when (yuan) { "." -> "请设置补偿金额"; "60" -> "补偿金额错误"; else -> "提交成功" } }
        }
        // The accepted 20 is stored as 2000, in hundredths, and the record's status becomes 2.
        assertEquals(listOf(2L, 2000L), listOf(afters()[0]["status"].asLong, afters()[0]["compensate_amount"].asLong))
        // The buyer gains exactly the 2000 compensated.
        assertEquals(buyerBalance + 2000, balance(2))
        // User 1's balance after the flow is 48000, in the same hundredths.
        assertEquals(48000L, balance(1))
    }
}
