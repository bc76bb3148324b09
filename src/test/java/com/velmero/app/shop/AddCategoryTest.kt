package com.velmero.app.shop

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.velmero.app.R
import com.velmero.app.ServerTestBase
import com.velmero.app.seller.goods.GoodsFragment
import com.velmero.app.seller.goods.ope.AddCategoryActivity
import com.velmero.app.seller.goods.record.ApplyRecordActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AddCategoryTest : ServerTestBase() {

    private fun applys() = synchronized(server) { server.state().getAsJsonArray("category_applys").map { it.asJsonObject } }

    @Test
    fun applyForVarietiesFromTheDrawerThenTheRecords() {
        val main = startAs("13800000001") as FragmentActivity
        selectTab(main, 3)
        val goods = main.supportFragmentManager.fragments.filterIsInstance<GoodsFragment>().single()
        tapRight(goods.view!!.findViewById<ViewGroup>(R.id.action_bar))
        val add = next(main, AddCategoryActivity::class.java)
        waitFor("the categories") { ShadowDialog.getLatestDialog()?.isShowing != true }

        add.findViewById<TextView>(R.id.tv_commit).performClick()
        assertEquals("请选择您的供货品种", latestToast())

        // 百合 under 鲜切花 and 尤加利 under 配叶配草
        add.findViewById<View>(R.id.ll_select_type).performClick()
        waitFor("the drawer") { dialogShows("商品分类") }
        tapRowInDialog(R.id.rcv_category_two, "百合")
        tapRowInDialog(R.id.rcv_category_one, "配叶配草")
        tapRowInDialog(R.id.rcv_category_two, "尤加利")
        tapInDialog("确定")
        assertEquals("百合  尤加利  ", add.findViewById<TextView>(R.id.tv_select_type_category).text.toString())
        add.findViewById<EditText>(R.id.et_details_des).setText("扩大经营")
        add.findViewById<CheckBox>(R.id.cb_agree).isChecked = true
        add.findViewById<TextView>(R.id.tv_commit).performClick()
        waitFor("the application") { add.isFinishing }
        assertEquals("提交成功，请耐心等待审核", latestToast())
        val apply = applys().single()
        assertEquals(listOf(0L, 0L), listOf(apply["type"].asLong, apply["status"].asLong))
        assertEquals("扩大经营", apply["reason"].asString)

        // the records
        tapRight(add)
        val records = next(add, ApplyRecordActivity::class.java)
        val list = records.findViewById<RecyclerView>(R.id.rcv_record_list)
        waitFor("the record") { rows(list).any { it.findViewById<TextView>(R.id.tv_status) != null } }
        val row = rows(list)[0]
        assertEquals("等待审核", row.findViewById<TextView>(R.id.tv_status).text.toString())
        assertEquals("鲜切花:百合、配叶配草:尤加利", row.findViewById<TextView>(R.id.tv_type).text.toString())
        assertEquals("申请开通:扩大经营", row.findViewById<TextView>(R.id.tv_remark).text.toString())
    }
}
