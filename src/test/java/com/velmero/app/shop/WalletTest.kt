/*
 * Drives the buyer's wallet screens through the UI against the test server: bank cards,
 * withdrawal, the withdrawal, trading and recharge records, and recharge. Each test starts from
 * the "Me" tab with fromMe, first seeding rows straight into the server's tables under its lock
 * when the screen needs data to show. It then checks both what the screen shows and what the
 * server stored. Screens opened for a result are built from the intent the parent started, and
 * their result is handed back to the parent with deliver. Amounts are stored in cents and shown in
 * yuan, which the worked figures in the assertions follow.
 */
package com.velmero.app.shop

import android.view.View
import android.widget.*
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.velmero.app.R
import com.velmero.app.ui.my.card.BankCardListActivity
import com.velmero.app.ui.my.card.BankCardOpeActivity
import com.velmero.app.ui.my.crash.draw.GetCashActivity
import com.velmero.app.ui.my.crash.recharge.RechargeActivity
import com.velmero.app.ui.my.crash.record.CashRecordActivity
import com.velmero.app.ui.my.crash.record.RechargeRecordActivity
import com.velmero.app.ui.my.crash.record.TradingRecordActivity
import com.velmero.app.ui.pay.PayActivity
import com.welrirex.app.wxapi.WXPayEntryActivity
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.*

/** The buyer's bank cards, withdrawal, recharge and records (J27-J32). */
@RunWith(RobolectricTestRunner::class)
class WalletTest : ShopTestBase() {

    // Keeps the table's order, which the index-based assertions on defaults rely on.
    private fun cards() = table("cards").filter { it["user_id"].asLong == 2L }

    // Appends every element of the JSON array to the named table in the server's state.
    private fun addRows(name: String, json: String) = synchronized(server) {
        server.state().getAsJsonArray(name).addAll(JsonParser().parse(json).asJsonArray)
    }

    // One card of user 2, stored as the default.
    private fun addCard() = addRows("cards", """[{"id": 9, "user_id": 2, "account_name": "王买家",
        "account_no": "6228480012345678903", "account_org_name": "农业银行", "account_type": 1, "is_default": 1}]""")

    // Builds one trade row; amount is in cents. The tests show income_or_expend 1 with "+" and 2
    // with "-".
    private fun trade(id: Int, time: String, type: Int, name: String, income: Int, amount: Int, content: String) =
        """{"id": $id, "user_id": 2, "create_time": "$time", "type": $type, "type_name": "$name", "income_or_expend": $income,
            "amount": $amount, "content": "$content"}"""

    @Test
    fun bankCardsAddEditDefaultDelete() {
        val list = fromMe("2", R.id.tv_bank_card, BankCardListActivity::class.java)
        val rv = list.list(R.id.rcv_address)
        // Waits until the list and the server both hold n cards, so neither runs ahead of the
        // other.
        fun count(n: Int) = waitFor("$n cards") { texts(rv, R.id.tv_user_name).size == n && cards().size == n }
        // Builds the edit screen from the intent the list started. peek leaves that intent pending
        // so that deliver can consume it after the save.
        fun open(): BankCardOpeActivity = Robolectric.buildActivity(BankCardOpeActivity::class.java,
            shadowOf(list).peekNextStartedActivityForResult().intent).setup().get()
        fun save(ope: BankCardOpeActivity) {
            ope.tap(R.id.obt_save)
            waitFor("the card saved") { ope.isFinishing }
            deliver(list, from = ope)
        }
        // Each call opens a new edit screen from the list's latest request.
        fun add(number: String) = open().apply {
            type(R.id.et_user_name, "王买家")
            type(R.id.et_bank_card_no, number)
        }

        // a number failing the check is refused
        tapRight(list)
        // The number ending in 901 must be refused, and the one ending in 903 then accepted.
        val first = add("6228480012345678901")
        first.tap(R.id.obt_save)
        waitFor("the card check") { latestToast() == "银行卡号输入有误,请先校验卡号" }
        first.type(R.id.et_bank_card_no, "6228480012345678903")
        // Entering a valid number fills in the bank name.
        assertEquals("农业银行", first.text(R.id.et_bank))
        save(first)
        count(1)
        tapRight(list)
        save(add("6217000012345678907"))
        count(2)
        // The first card saved becomes the default (1) and the second does not (-1).
        assertEquals(listOf(1, -1), cards().map { it["is_default"].asInt })

        // the default card edited stays the default
        rows(rv)[0].performClick()
        val edit = open()
        edit.type(R.id.et_user_name, "王小二")
        save(edit)
        waitFor("the edit") { loaded() && cards()[0]["account_name"].asString == "王小二" }
        assertEquals(listOf(1, -1), cards().map { it["is_default"].asInt })
        // The second card's row is found by the bank name it shows, and its switch moves the
        // default there: the values become -1 and 1.
        rowWith(rv, "建设银行").findViewById<Switch>(R.id.switch_default_address).performClick()
        waitFor("the new default") { cards().map { it["is_default"].asInt } == listOf(-1, 1) && loaded() }
        // Deleting the first row asks for confirmation. The card left is the second one.
        rows(rv)[0].tap(R.id.tv_delete_address)
        tapInDialog("确定")
        count(1)
        assertEquals("6217000012345678907", cards()[0]["account_no"].asString)
    }

    @Test
    fun withdrawWithinTheBalanceAfterThePayPassword() {
        addCard()
        val cash = fromMe("2", R.id.tv_get_crash, GetCashActivity::class.java)
        // The seeded default card is shown as its bank and the last four digits of its number.
        waitFor("the default card") { cash.text(R.id.tv_bank_card) == "农业银行(8903)" }
        val amount = cash.findViewById<EditText>(R.id.et_get_crash_value)
        // One try: open the pay screen, enter the code on its keypad, return its result to the
        // withdrawal screen.
        fun payWith(code: String) {
            cash.tap(R.id.obt_get_crash)
            val pay = next(cash, PayActivity::class.java)
            typeCode(pay, code)
            deliver(cash, from = pay)
        }

        // more than the balance (1000.00) is refused on the spot
        amount.setText("1000.01")
        // The seeded balance is 100000 cents, so 1000.01 goes over it and the warning shows.
        assertEquals(View.VISIBLE, cash.findViewById<View>(R.id.tv_over_tip).visibility)
        cash.tap(R.id.obt_get_crash)
        // Over the balance, the button starts no pay screen.
        assertNull(shadowOf(cash).peekNextStartedActivity())

        amount.setText("150.3")
        payWith("111111")
        // A wrong password is refused with a toast, and no withdrawal row is created.
        waitFor("the password check") { latestToast() == "支付密码错误" }
        assertEquals(0, table("cashes").size)
        payWith("123456")
        waitFor("the application") { cash.isFinishing }
        // The screen closes with result code 123.
        assertEquals(123, shadowOf(cash).resultCode)
        // 150.3 yuan is stored as 15030 cents, and the balance falls from 100000 to 84970.
        assertEquals(15030.0, table("cashes").single()["cash_amount"].asDouble, 0.0)
        assertEquals(84970L, balance(2))
    }

    @Test
    fun cashRecordsListTheApplications() {
        addCard()
        addRows("cashes", """[{"id": 1, "user_id": 2, "account_no": "6228480012345678903", "account_org_name": "农业银行",
            "cash_amount": 12345, "status": 0}]""")
        val cash = fromMe("2", R.id.tv_get_crash, GetCashActivity::class.java)
        tapRight(cash)
        val list = next(cash, CashRecordActivity::class.java).list(R.id.rcv_expenditure_details)
        waitFor("the records") { texts(list, R.id.tv_title) == listOf("提现到:农业银行(8903)") }
        // 12345 cents is shown as the expense "-￥ 123.45".
        assertEquals(listOf("-￥ 123.45"), texts(list, R.id.tv_cash_value))
        assertEquals(listOf("待处理"), texts(list, R.id.tv_cash_apply_status))
    }

    @Test
    fun tradingRecordsByMonthAndTypeWithTheMonthsTotals() {
        // The seeded rows use the real current month and the one before, so the screen's default
        // month matches them.
        val now = Calendar.getInstance()
        val thisMonth = SimpleDateFormat("yyyy-MM").format(now.time)
        // From here now is last month, which the date picker is set to later.
        now.add(Calendar.MONTH, -1)
        val lastMonth = SimpleDateFormat("yyyy-MM").format(now.time)
        // One purchase last month, and one recharge and one withdrawal this month.
        addRows("trades", "[" + listOf(trade(1, "$lastMonth-05 09:00:00", 3, "购买支付", 2, 3000, "购买玫瑰"),
            trade(2, "$thisMonth-01 10:00:00", 1, "充值", 1, 50000, "微信充值"),
            trade(3, "$thisMonth-01 11:00:00", 2, "提现", 2, 20000, "提现到农业银行")).joinToString() + "]")
        val records = fromMe("2", R.id.cl_charge_details, TradingRecordActivity::class.java)
        val list = records.list(R.id.rcv_trading_record)
        val totals = records.findViewById<TextView>(R.id.tv_record_tip)
        // This month shows 20000 as -200.0 and 50000 as +500.0.
        waitFor("this month's records") { texts(list, R.id.tv_record_value) == listOf("-￥200.0", "+￥500.0") }
        waitFor("this month's totals") { totals.text.toString() == "支出￥200.0      收入￥500.0" }

        // no types from the server: the selector stays closed
        val types = synchronized(server) { server.state().remove("feedicts").also { server.state().add("feedicts", JsonArray()) } }
        records.tap(R.id.tv_select_type)
        // With no types the selector is never shown, so the test only waits for loading to end.
        waitFor("the empty types") { loaded() }
        synchronized(server) { server.state().add("feedicts", types) }

        // by type
        records.tap(R.id.tv_select_type)
        // The withdrawal type, "提现", is tapped once it is shown.
        waitFor("the types") { dialogShows("提现") }
        tapInDialog("提现")
        waitFor("the cash records") { texts(list, R.id.tv_record_title) == listOf("提现到农业银行") }

        // last month, all types
        records.tap(R.id.tv_select_type)
        tapInDialog("全部")
        // Both of this month's records are back.
        waitFor("all types") { texts(list, R.id.tv_record_title).size == 2 }
        records.tap(R.id.tv_select_date)
        // Picker 0 is the year and picker 1 the month. Calendar months start at 0, hence the +1.
        pick(0, now[Calendar.YEAR])
        pick(1, now[Calendar.MONTH] + 1)
        tapInDialog("确定")
        waitFor("last month's records") { texts(list, R.id.tv_record_title) == listOf("购买玫瑰") }
        // Last month has only the 3000-cent purchase, so expense is 30.0 and income 0.0.
        waitFor("last month's totals") { totals.text.toString() == "支出￥30.0      收入￥0.0" }
    }

    @Test
    fun rechargeByPresetOrTypedAmountRequestsAWeChatPrepayThatStaysUnpaid() {
        val recharge = fromMe("2", R.id.tv_title, RechargeActivity::class.java)
        fun weChat() {
            // Waits for the WeChat entry screen to be started for a result, which shows that the
            // prepay request came back.
            waitFor("the prepay") { shadowOf(recharge).peekNextStartedActivityForResult()?.intent?.component?.className == WXPayEntryActivity::class.java.name }
            // The entry screen finishes on its own at setup, and its result is returned to the
            // recharge screen.
            val wx = Robolectric.buildActivity(WXPayEntryActivity::class.java, shadowOf(recharge).peekNextStartedActivityForResult().intent).setup().get()
            assertTrue(wx.isFinishing)
            deliver(recharge, from = wx)
        }
        recharge.tap(R.id.obt_wx_pay)
        // No amount chosen yet: a toast, and nothing is started.
        assertEquals("请先确认充值金额", latestToast())
        // The 100 yuan preset becomes a 10000-cent prepay.
        recharge.tap(R.id.tv_100_rmb)
        recharge.tap(R.id.obt_wx_pay)
        weChat()
        // The WeChat entry screen's result leads to this toast about WeChat being too old.
        assertEquals("微信版本过低，暂不支持，请升级微信", latestToast())

        recharge.tap(R.id.tv_diy_rmb)
        // 5 is under the 10.00 minimum, so no prepay is made.
        inputInDialog("5", "微信支付")
        assertEquals("最小充值金额为￥10.00", latestToast())
        recharge.tap(R.id.tv_diy_rmb)
        // 88 yuan becomes an 8800-cent prepay.
        inputInDialog("88", "微信支付")
        weChat()

        // Two prepays, in request order, both unpaid, so the balance keeps the seeded 100000.
        assertEquals(listOf(10000L, 8800L), table("prepays").map { it["amount"].asLong })
        assertEquals(listOf(false, false), table("prepays").map { it["paid"].asBoolean })
        assertEquals(100000L, balance(2))
        assertFalse(recharge.isFinishing)
    }

    @Test
    fun rechargeRecordsShowTheMonthsRecharges() {
        // The rows are dated in the current month, which the records screen lists.
        val month = SimpleDateFormat("yyyy-MM").format(Date())
        addRows("trades", "[" + trade(1, "$month-01 10:00:00", 1, "充值", 1, 50000, "微信充值") + "," +
            trade(2, "$month-02 10:00:00", 3, "购买支付", 2, 3000, "订单支付") + "]")
        val recharge = fromMe("2", R.id.tv_title, RechargeActivity::class.java)
        tapRight(recharge)
        val records = next(recharge, RechargeRecordActivity::class.java)
        val list = records.list(R.id.rcv_trading_record)
        // Only the recharge row is listed, though the purchase is also in the table.
        waitFor("the recharges") { texts(list, R.id.tv_record_title) == listOf("微信充值") }
        assertEquals(listOf("+￥500.0"), texts(list, R.id.tv_record_value))
        // The totals still count the 3000-cent purchase as expense, 30.0, so only their start is
        // checked.
        waitFor("the month's totals") { records.findViewById<TextView>(R.id.tv_record_tip).text.startsWith("支出￥30.0") }
    }
}
