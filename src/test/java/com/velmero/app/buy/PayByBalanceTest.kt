/*
 * Pays an order from the balance, after two refusals: a wrong pay password and a balance too
 * small. The server's user balance is edited under its lock between attempts. Each attempt taps
 * the balance button and enters a password again, and the order keeps status 1 until one succeeds.
 * The last part passes results back from the receipt through the pay and confirm screens, after
 * which the cart is emptied.
 */
package com.velmero.app.buy

import android.view.View
import android.widget.TextView
import com.velmero.app.R
import com.velmero.app.ui.order.PayOrderDetailsActivity
import android.content.Intent
import com.velmero.app.ui.order.ConfirmOrderActivity
import com.velmero.app.ui.order.PayOrderActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PayByBalanceTest : BuyerTestBase() {

    @Test
    fun payByBalanceWithThePayPasswordRefusingAWrongOneAndTooLittleMoney() {
        seedCart(1001L to 3)
        val main = buyer()
        val pay = payScreen(main)
        // The order total, in the same units as the balance, so 100000 - total is the balance
        // expected after paying.
        val total = orders().single()["total_money"].asLong

        pay.findViewById<View>(R.id.obt_balance_pay).performClick()
        enterPassword(pay, "111111")
        waitFor("the refusal") { latestToast() == "支付密码错误" }

        synchronized(server) { server.state().rows("users").first { it["id"].asLong == 2L }.addProperty("balance", 100) }
        pay.findViewById<View>(R.id.obt_balance_pay).performClick()
        enterPassword(pay, "123456")
        waitFor("the refusal") { latestToast() == "余额不足" }
        // A refused payment leaves the order unpaid, with status 1.
        assertEquals(1, orders().single()["order_status"].asInt)

        synchronized(server) { server.state().rows("users").first { it["id"].asLong == 2L }.addProperty("balance", 100000) }
        pay.findViewById<View>(R.id.obt_balance_pay).performClick()
        enterPassword(pay, "123456")
        val receipt = opened(PayOrderDetailsActivity::class.java)
        assertEquals("支付成功", receipt.findViewById<TextView>(R.id.tv_pay_status).text.toString())
        assertEquals("余额支付", receipt.findViewById<TextView>(R.id.tv_pay_style_value).text.toString())
        assertEquals(orders().single()["id"].asString, receipt.findViewById<TextView>(R.id.tv_order_code_value).text.toString())
        assertEquals(2, orders().single()["order_status"].asInt)
        assertEquals(100000 - total, balance())

        // Back from the receipt: 123 goes through the pay and confirm screens to the cart, which
        // then drops the paid goods.
        receipt.onBackPressed()
        // Each screen's result code is handed to the screen below, so the receipt's code closes
        // the pay screen, the pay screen's code closes the confirm screen, and the confirm
        // screen's code reaches main.
        shadowOf(pay).receiveResult(Intent(pay, PayOrderDetailsActivity::class.java), shadowOf(receipt).resultCode, null)
        assertTrue(pay.isFinishing)
        val confirm = confirmScreen!!
        shadowOf(confirm).receiveResult(Intent(confirm, PayOrderActivity::class.java), shadowOf(pay).resultCode, null)
        assertTrue(confirm.isFinishing)
        shadowOf(main).receiveResult(Intent(main, ConfirmOrderActivity::class.java), shadowOf(confirm).resultCode, null)
        waitFor("the cart emptied") { synchronized(server) { server.state().rows("carts").isEmpty() } }
    }
}
