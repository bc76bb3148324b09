/*
 * Fills the open-shop application as user 2 and checks what the server stores in supplier_applys
 * and category_applys. The flow types the text fields, picks a region and two varieties, and
 * attaches ID photos and a site photo through picker results. It then submits three times: first
 * without the agreement box, then while a pending application exists, and finally with nothing
 * blocking. The last submit must finish the screen, and the stored rows must carry the chosen
 * region, the photo counts, uploaded URLs and the variety ids.
 */
package com.velmero.app.shop

import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.view.View
import android.widget.*
import com.google.gson.JsonParser
import com.velmero.app.R
import com.velmero.app.ui.my.shop.OpenShopActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A buyer applies to open a shop (J35). */
@RunWith(RobolectricTestRunner::class)
class OpenShopTest : ShopTestBase() {

    @Test
    fun supplierDetailsRegionPhotosAndVarietiesAreRecorded() {
        val open = fromMe("2", R.id.tv_open_store, OpenShopActivity::class.java)
        // The category list must be loaded before the variety dialog can offer rows.
        waitFor("the categories") { loaded() }
        mapOf(R.id.et_full_name to "花语公司", R.id.et_short_name to "花语", R.id.et_address to "斗南B3",
            R.id.et_person_name to "王买家", R.id.et_person_in_charge_mobile to "13800000002", R.id.et_id_num to "53010219900101123X")
            .forEach { (id, text) -> open.findViewById<EditText>(id).setText(text) }
        open.tap(R.id.rl_area)
        waitFor("the region picker") { dialogShows("城市选择") }
        // This pick(0, 1) choice yields the province and city names asserted at the end.
        pick(0, 1)
        tapInDialog("确定")
        open.tap(R.id.rl_supply_type)
        tapRowInDialog(R.id.rcv_category_two, "玫瑰")
        tapRowInDialog(R.id.rcv_category_two, "百合")
        tapInDialog("确定")
        // Each chosen variety is followed by two spaces in the summary text.
        assertEquals("玫瑰  百合  ", open.text(R.id.tv_supply_type))

        // the ID card's two sides, the front's picker left once without a photo, and a site photo,
        // each through PictureSelector
        for ((id, result) in listOf(R.id.fl_id_inside to RESULT_OK, R.id.fl_id_outside to RESULT_OK,
                R.id.fl_id_inside to RESULT_CANCELED, 0 to RESULT_OK)) {
            Thread.sleep(900) // PictureSelector ignores a second call within 800 ms
            if (id == 0) rows(open.list(R.id.rcv_pic)).last().performClick() else open.tap(id)
            deliver(open, result)
        }

        open.tap(R.id.obt_submit)
        assertEquals("请勾选我已阅读", latestToast())
        open.findViewById<CheckBox>(R.id.cb_agree).isChecked = true
        // refused while an earlier application waits
        val waiting = JsonParser().parse("""{"id": 99, "user_id": 2, "status": 0}""").asJsonObject
        synchronized(server) { server.state().getAsJsonArray("supplier_applys").add(waiting) }
        open.tap(R.id.obt_submit)
        waitFor("the refusal") { latestToast() == "提交信息失败" }
        assertTrue(loaded())
        // Removing the same JsonObject instance restores the table, so the third submit goes
        // through.
        synchronized(server) { server.state().getAsJsonArray("supplier_applys").remove(waiting) }
        open.tap(R.id.obt_submit)
        waitFor("the application") { open.isFinishing }
        assertEquals("提交成功，请耐心等待审核", latestToast())

        val apply = table("supplier_applys").single()
        assertEquals(listOf("花语", "云南省", "昆明市"), listOf("company_short_name", "province_name", "city_name").map { apply[it].asString })
        // The application stores two entries in images and one in cert_images. Each images URL
        // must have been uploaded.
        assertEquals(listOf(2, 1), listOf(apply["images"].asJsonArray.size(), apply["cert_images"].asJsonArray.size()))
        apply["images"].asJsonArray.forEach { assert(uploaded(it.asJsonObject["img_url"].asString).isNotEmpty()) }
        val varieties = table("category_applys").single()
        // The variety application is stored as type 1 with status 0 and the open-shop reason. Its
        // first category lists children 11 and 12, the two varieties picked.
        assertEquals(listOf("1", "0", "申请开店"), listOf("type", "status", "reason").map { varieties[it].asString })
        assertEquals(listOf(11L, 12L), varieties["cate_ids"].asJsonArray[0].asJsonObject["childList"].asJsonArray.map { it.asJsonObject["id"].asLong })
    }
}
