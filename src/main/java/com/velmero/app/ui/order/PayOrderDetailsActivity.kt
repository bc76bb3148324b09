/*
 * Shows the outcome of a balance payment that arrives as a PayByBalanceRes parcelable in the
 * launching intent, filling six text views from it. The amount, status and channel are turned into
 * display text, while the time and the two serial numbers are shown as they are. Backing out sets
 * result code 123 for the caller. Destroying the screen posts true to the account-balance value of
 * the app-scoped ShareViewModel.
 */
package com.velmero.app.ui.order

import android.widget.TextView
import com.velmero.app.R
import com.velmero.app.share.ShareViewModel
import com.dalsazo.core.base.BaseActivity
import com.dalsazo.entity.net.res.PayByBalanceRes
import com.dalsazo.entity.normal.OrderStatus
import java.math.BigDecimal

class PayOrderDetailsActivity : BaseActivity() {

    companion object {
        /**
         * The caller must put the PayByBalanceRes under this key; if it is missing, run is skipped
         * and every view keeps its layout default.
         */
        const val INTENT_KEY = "INTENT_KEY"
    }

    override fun onBackPressed() {
        // The result is set before super so that it is already in place when the back press
        // finishes the activity.
        setResult(123)
        super.onBackPressed()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_pay_order_details
    }

    override fun initView() {

        mActionbar?.setCenterText("支付详情")

        val payRes = intent?.getParcelableExtra<PayByBalanceRes>(INTENT_KEY)
        payRes?.run {

            // Example: pay_ment 12345 is shown as -123.45.
            findViewById<TextView>(R.id.tv_pay_value).apply {
                // Amount is stored in cents; shown in yuan, truncated to two decimals
                text = "-" + (BigDecimal(pay_ment).divide(BigDecimal(100))).setScale(2, BigDecimal.ROUND_DOWN)
            }

            findViewById<TextView>(R.id.tv_pay_status).apply {
                text = getPayStatus(order_status)
            }

            findViewById<TextView>(R.id.tv_pay_style_value).apply {
                text = getPayStyle(pay_channel)
            }

            findViewById<TextView>(R.id.tv_pay_time_value).apply {
                text = pay_time
            }

            findViewById<TextView>(R.id.tv_pay_code_value).apply {
                text = plat_pay_sn
            }

            findViewById<TextView>(R.id.tv_order_code_value).apply {
                text = orderCode
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This runs on every destroy, including a configuration change, not only after a payment
        // has been shown.
        getAppViewModelProvider().get(ShareViewModel::class.java).getAccountBalanceValue().postValue(true)
    }

    /**
     * Only the four listed OrderStatus constants get their own label; any other status shows the
     * fallback label.
     */
    private fun getPayStatus(status: Int) = when (status) {
        OrderStatus.ORDER_STATUS_TYPE_OF_WAIT_PAY -> {
            "待付款"
        }
        OrderStatus.ORDER_STATUS_TYPE_PAYED -> {
            "支付成功"
        }
        OrderStatus.ORDER_STATUS_TYPE_OF_DELIVERED -> {
            "已发货"
        }
        OrderStatus.ORDER_STATUS_TYPE_OF_COMPLETED -> {
            "已签收"
        }
        else -> {
            "未知"
        }
    }

    /**
     * Only channel codes 0 and 1 have labels; every other code shows the fallback label.
     */
    private fun getPayStyle(payChannel: Int) = when (payChannel) {
        0 -> {
            "余额支付"
        }
        1 -> {
            "微信支付"
        }
        else -> {
            "未知"
        }
    }
}
