package com.velmero.app.shop

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.dalsazo.core.widget.ObserverButton
import com.velmero.app.R
import com.velmero.app.ServerTestBase
import com.velmero.app.ui.my.crash.draw.GetCashActivity
import com.velmero.app.ui.my.crash.record.CashRecordActivity
import com.velmero.app.ui.pay.PayActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CashTest : ServerTestBase() {

    private fun buyer() = synchronized(server) {
        server.state().getAsJsonArray("users").map { it.asJsonObject }.first { it["id"].asLong == 2L }
    }

    private fun cashes() = synchronized(server) { server.state().getAsJsonArray("cashes")?.map { it.asJsonObject } ?: emptyList() }

    /** The buyer's card, as BankCardOpeActivity would have saved it. */
    private fun addCard() = synchronized(server) {
        server.state().getAsJsonArray("cards").add(JsonParser().parse("""{"id": 9, "user_id": 2, "account_name": "王买家",
            "account_no": "6228480012345678903", "account_org_name": "农业银行", "account_type": 1, "is_default": 1}"""))
    }

    private fun openGetCash(): GetCashActivity {
        val main = startAs("13800000002")
        selectTab(main, 2)
        waitFor("the balance") { main.findViewById<TextView>(R.id.tv_wallet_value).text.isNotEmpty() }
        main.findViewById<TextView>(R.id.tv_get_crash).performClick()
        return next(main, GetCashActivity::class.java)
    }

    /** Pay password from PayActivity back to the withdrawal screen. */
    private fun payWith(cash: GetCashActivity, code: String) {
        val pay = next(cash, PayActivity::class.java)
        typeCode(pay, code)
        shadowOf(cash).receiveResult(shadowOf(cash).nextStartedActivityForResult.intent,
            shadowOf(pay).resultCode, shadowOf(pay).resultIntent)
    }

    @Test
    fun withdrawWithinTheBalanceAfterThePayPassword() {
        addCard()
        val cash = openGetCash()
        waitFor("the default card") { cash.findViewById<TextView>(R.id.tv_bank_card).text.toString() == "农业银行(8903)" }
        val amount = cash.findViewById<EditText>(R.id.et_get_crash_value)

        // more than the balance (1000.00) is refused on the spot
        amount.setText("1000.01")
        assertEquals(View.VISIBLE, cash.findViewById<View>(R.id.tv_over_tip).visibility)
        cash.findViewById<ObserverButton>(R.id.obt_get_crash).performClick()
        assertNull(shadowOf(cash).peekNextStartedActivity())

        // a wrong pay password records nothing
        amount.setText("200")
        cash.findViewById<ObserverButton>(R.id.obt_get_crash).performClick()
        payWith(cash, "111111")
        waitFor("the password check") { latestToast() == "支付密码错误" }
        assertEquals(0, cashes().size)

        cash.findViewById<ObserverButton>(R.id.obt_get_crash).performClick()
        payWith(cash, "123456")
        waitFor("the application") { cash.isFinishing }
        assertEquals(123, shadowOf(cash).resultCode)
        assertEquals(20000.0, cashes().single()["cash_amount"].asDouble, 0.0)
        assertEquals(80000L, buyer()["balance"].asLong)
    }

    @Test
    fun cashRecordsListTheApplications() {
        addCard()
        synchronized(server) {
            server.state().add("cashes", JsonParser().parse("""[{"id": 1, "user_id": 2, "account_name": "王买家",
                "account_no": "6228480012345678903", "account_org_name": "农业银行", "account_type": 1, "cash_amount": 12345,
                "status": 0, "create_time": "2026-12-01 10:00:00"}]"""))
        }
        val cash = openGetCash()
        tapRight(cash)
        val records = next(cash, CashRecordActivity::class.java)
        val list = records.findViewById<RecyclerView>(R.id.rcv_expenditure_details)
        waitFor("the records") { (list.adapter?.itemCount ?: 0) == 1 }
        val row = rows(list)[0]
        assertEquals("提现到:农业银行(8903)", row.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("-￥ 123.45", row.findViewById<TextView>(R.id.tv_cash_value).text.toString())
        assertEquals("待处理", row.findViewById<TextView>(R.id.tv_cash_apply_status).text.toString())
    }
}
