package com.velmero.app.shop

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.velmero.app.R
import com.velmero.app.ServerTestBase
import com.velmero.app.ui.my.crash.record.TradingRecordActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class TradingRecordTest : ServerTestBase() {

    /** A ledger row as the server writes it. */
    private fun trade(id: Int, time: String, type: Int, typeName: String, income: Int, amount: Int, content: String) =
        JsonObject().apply {
            addProperty("id", id); addProperty("user_id", 2); addProperty("create_time", time)
            addProperty("type", type); addProperty("type_name", typeName); addProperty("income_or_expend", income)
            addProperty("amount", amount); addProperty("content", content)
        }

    private fun texts(list: RecyclerView, id: Int) = rows(list).map { it.findViewById<TextView>(id).text.toString() }

    @Test
    fun recordsByMonthAndTypeWithTheMonthsTotals() {
        val now = Calendar.getInstance()
        val thisMonth = String.format("%04d-%02d", now[Calendar.YEAR], now[Calendar.MONTH] + 1)
        now.add(Calendar.MONTH, -1)
        val lastMonth = String.format("%04d-%02d", now[Calendar.YEAR], now[Calendar.MONTH] + 1)
        synchronized(server) {
            server.state().getAsJsonArray("trades").apply {
                add(trade(1, "$lastMonth-05 09:00:00", 3, "购买支付", 2, 3000, "购买玫瑰"))
                add(trade(2, "$thisMonth-01 10:00:00", 1, "充值", 1, 50000, "微信充值"))
                add(trade(3, "$thisMonth-01 11:00:00", 2, "提现", 2, 20000, "提现到农业银行"))
            }
        }
        val main = startAs("13800000002")
        selectTab(main, 2)
        main.findViewById<android.view.View>(R.id.cl_charge_details).performClick()
        val records = next(main, TradingRecordActivity::class.java)
        val list = records.findViewById<RecyclerView>(R.id.rcv_trading_record)
        val totals = records.findViewById<TextView>(R.id.tv_record_tip)
        waitFor("this month's records") { list.adapter!!.itemCount == 2 && totals.text.startsWith("支出￥200.0") }
        assertEquals("支出￥200.0      收入￥500.0", totals.text.toString())
        assertEquals(listOf("-￥200.0", "+￥500.0"), texts(list, R.id.tv_record_value))

        // by type: the types come from the platform's fee dictionary
        records.findViewById<TextView>(R.id.tv_select_type).performClick()
        waitFor("the types") { dialogShows("提现") }
        tapInDialog("提现")
        waitFor("the cash records") { list.adapter!!.itemCount == 1 }
        assertEquals(listOf("提现到农业银行"), texts(list, R.id.tv_record_title))

        // last month, all types
        records.findViewById<TextView>(R.id.tv_select_type).performClick()
        tapInDialog("全部")
        records.findViewById<TextView>(R.id.tv_select_date).performClick()
        pick(0, now[Calendar.YEAR])
        pick(1, now[Calendar.MONTH] + 1)
        tapInDialog("确定")
        waitFor("last month's records") { texts(list, R.id.tv_record_title) == listOf("购买玫瑰") && totals.text.startsWith("支出￥30.0") }
        assertEquals("支出￥30.0      收入￥0.0", totals.text.toString())
    }
}
