/*
 * Drives the buyer's address screens in Robolectric against the test server's addresses table. The
 * list activity starts the editor for a result; the test builds the editor from that captured
 * intent, then hands its result back to the list with deliver. Each step checks both the rows on
 * screen and user 2's stored addresses, so the screen and the data must agree before the test
 * moves on. One test runs add, edit, default switch and delete in that order, then opens an order
 * confirmation and picks the remaining address from the list.
 */
package com.velmero.app.shop

import android.content.Intent
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import com.dalsazo.entity.net.res.GoodsRes
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.velmero.app.R
import com.velmero.app.ui.my.address.AddressListActivity
import com.velmero.app.ui.my.address.AddressOpeActivity
import com.velmero.app.ui.order.ConfirmOrderActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL

/** The buyer's addresses (J26). */
@RunWith(RobolectricTestRunner::class)
class AddressTest : ShopTestBase() {

    /**
     * Only user 2's rows count. The first count call expects exactly one of them before anything
     * is added.
     */
    private fun addresses() = table("addresses").filter { it["user_id"].asLong == 2L }

    private fun count(list: AddressListActivity, n: Int): RecyclerView {
        val rv = list.list(R.id.rcv_address)
        // Both the name column and the server table must reach n. A stale list or an unsaved write
        // keeps the condition false. The list is returned so callers can look rows up in it.
        waitFor("$n addresses") { texts(rv, R.id.tv_user_name).size == n && addresses().size == n }
        return rv
    }

    /**
     * Peeking leaves the started intent on Robolectric's queue, and building AddressOpeActivity
     * from it gives the editor the same extras the list sent.
     */
    private fun open(list: AddressListActivity): AddressOpeActivity = Robolectric.buildActivity(AddressOpeActivity::class.java,
        shadowOf(list).peekNextStartedActivityForResult().intent).setup().get()

    private fun save(list: AddressListActivity, ope: AddressOpeActivity) {
        ope.tap(R.id.obt_save)
        // The editor finishing itself is the sign the save went through. Only then is its result
        // delivered to the list, ahead of the caller's next count.
        waitFor("the address saved") { ope.isFinishing }
        deliver(list, from = ope)
    }

    @Test
    fun addEditDefaultDeleteAndPickForAnOrder() {
        val list = fromMe("2", R.id.tv_address, AddressListActivity::class.java)
        count(list, 1)

        // add, the region from the asset
        tapRight(list)
        val add = open(list)
        add.type(R.id.et_user_name, "张三")
        add.type(R.id.et_user_mobile, "13900000009")
        add.type(R.id.et_user_address, "花城大道8号")
        add.tap(R.id.obt_save)
        // Saving with the other fields filled but no region is refused with a toast, and the
        // editor stays open.
        waitFor("the region check") { latestToast() == "请先选择地区" }
        add.tap(R.id.tv_user_area)
        waitFor("the region picker") { dialogShows("城市选择") }
        // The expected area text and district_id 440106 asserted below both follow from this
        // pick(2, 2) choice in the region picker.
        pick(2, 2)
        tapInDialog("确定")
        assertEquals("广东省广州市天河区", add.text(R.id.tv_user_area))
        save(list, add)
        var rv = count(list, 2)
        val added = addresses().first { it["user_name"].asString == "张三" }
        assertEquals(440106, added["district_id"].asInt)

        // edit
        rowWith(rv, "张三").performClick()
        val edit = open(list)
        edit.type(R.id.et_user_address, "花城大道9号")
        save(list, edit)
        waitFor("the edit") { addresses().any { it["address"].asString == "花城大道9号" } }
        rv = count(list, 2)

        // the new one becomes the only default, then is deleted
        val id = added["id"].asLong
        rowWith(rv, "张三").findViewById<Switch>(R.id.switch_default_address).performClick()
        // This holds only when the added id has is_default 1 and every other row has 0. Setting
        // the new default must therefore also clear the old one.
        waitFor("the new default") { addresses().all { (it["id"].asLong == id) == (it["is_default"].asInt == 1) } }
        rv = count(list, 2)
        rowWith(rv, "张三").tap(R.id.tv_delete_address)
        tapInDialog("确定")
        count(list, 1)

        // pick one for an order
        val goods = JsonParser().parse(URL(server.baseUrl() + "goods/skuinfo?skuids=1001").readText()).asJsonObject["data"].asJsonArray[0]
        val confirm = Robolectric.buildActivity(ConfirmOrderActivity::class.java, Intent().putParcelableArrayListExtra(
            ConfirmOrderActivity.INTENT_KEY, arrayListOf(Gson().fromJson(goods, GoodsRes::class.java).also { it.shoppingCartCount = 1 })))
            .setup().get()
        waitFor("the order's parameters") { loaded() }
        confirm.tap(R.id.tv_address)
        val pick = next(confirm, AddressListActivity::class.java)
        // After the delete only one address is left, so the first row is the one picked. Its full
        // address is checked once the pick result reaches the confirm screen.
        rows(count(pick, 1))[0].performClick()
        deliver(confirm, from = pick)
        assertEquals("广东省广州市天河区花城大道1号", confirm.text(R.id.tv_address))
    }
}
