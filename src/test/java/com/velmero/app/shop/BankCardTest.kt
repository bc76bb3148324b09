package com.velmero.app.shop

import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalsazo.core.widget.ObserverButton
import com.velmero.app.R
import com.velmero.app.ServerTestBase
import com.velmero.app.ui.my.card.BankCardListActivity
import com.velmero.app.ui.my.card.BankCardOpeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BankCardTest : ServerTestBase() {

    private fun cards() = synchronized(server) {
        server.state().getAsJsonArray("cards").map { it.asJsonObject }.filter { it["user_id"].asLong == 2L }
    }

    private fun list(list: BankCardListActivity, n: Int): List<android.view.View> {
        val rv = list.findViewById<RecyclerView>(R.id.rcv_address)
        waitFor("$n cards") { (rv.adapter?.itemCount ?: 0) == n && cards().size == n }
        return rows(rv)
    }

    private fun open(list: BankCardListActivity) = Robolectric.buildActivity(BankCardOpeActivity::class.java,
        shadowOf(list).peekNextStartedActivityForResult().intent).setup().get()

    private fun save(list: BankCardListActivity, ope: BankCardOpeActivity) {
        ope.findViewById<ObserverButton>(R.id.obt_save).performClick()
        waitFor("the card saved") { ope.isFinishing }
        shadowOf(list).receiveResult(shadowOf(list).nextStartedActivityForResult.intent,
            shadowOf(ope).resultCode, shadowOf(ope).resultIntent)
    }

    @Test
    fun addEditDefaultAndDeleteCards() {
        val main = startAs("13800000002")
        selectTab(main, 2)
        main.findViewById<TextView>(R.id.tv_bank_card).performClick()
        val list = next(main, BankCardListActivity::class.java)

        // add: a number that fails the check is refused; the bank name follows the number
        tapRight(list)
        val add = open(list)
        add.findViewById<EditText>(R.id.et_user_name).setText("王买家")
        add.findViewById<EditText>(R.id.et_bank_card_no).setText("6228480012345678901")
        add.findViewById<ObserverButton>(R.id.obt_save).performClick()
        waitFor("the card check") { latestToast() == "银行卡号输入有误,请先校验卡号" }
        assertFalse(add.isFinishing)
        add.findViewById<EditText>(R.id.et_bank_card_no).setText("6228480012345678903")
        assertEquals("农业银行", add.findViewById<EditText>(R.id.et_bank).text.toString())
        save(list, add)
        list(list, 1)
        tapRight(list)
        val second = open(list)
        second.findViewById<EditText>(R.id.et_user_name).setText("王买家")
        second.findViewById<EditText>(R.id.et_bank_card_no).setText("6217000012345678907")
        save(list, second)
        var rows = list(list, 2)
        assertEquals(listOf(1, -1), cards().map { it["is_default"].asInt })

        // edit the second card's holder name
        rows[1].performClick()
        val edit = open(list)
        edit.findViewById<EditText>(R.id.et_user_name).setText("王小二")
        save(list, edit)
        waitFor("the edit") { cards()[1]["account_name"].asString == "王小二" }

        // the second becomes the only default
        rows = list(list, 2)
        val row = rows.first { it.findViewById<TextView>(R.id.tv_user_name).text == "建设银行" }
        row.findViewById<Switch>(R.id.switch_default_address).performClick()
        waitFor("the new default") { cards().map { it["is_default"].asInt } == listOf(-1, 1) }

        // delete the first
        list(list, 2)[0].findViewById<TextView>(R.id.tv_delete_address).performClick()
        tapInDialog("确定")
        list(list, 1)
        assertEquals("6217000012345678907", cards()[0]["account_no"].asString)
    }
}
