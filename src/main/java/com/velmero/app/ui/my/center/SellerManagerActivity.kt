/*
 * Shows a seller's management screen with five entry buttons and six money and count fields. On
 * setup it sets every field to zero and observes four LiveData values from SellerManagerViewModel.
 * It then shows a loading indicator and asks the view model for account info, cash apply records
 * and frozen money. Each amount that comes back is divided by 100 and cut to two decimals before
 * it is shown. Clicks either open another screen or send a signal to the main UI and close this
 * one.
 */
package com.velmero.app.ui.my.center

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import com.velmero.app.R
import com.velmero.app.seller.goods.ope.AddCategoryActivity
import com.velmero.app.share.ShareViewModel
import com.velmero.app.ui.my.after.shop.ShopAfterSalesActivity
import com.velmero.app.ui.my.shop.ShopStatisticsActivity
import com.dalsazo.core.base.BaseActivity
import com.dalsazo.core.widget.DrawableCenterTextView
import java.math.BigDecimal
import java.math.RoundingMode

class SellerManagerActivity : BaseActivity(), View.OnClickListener {

    private val mSellerManagerViewModel: SellerManagerViewModel by viewModels()

    override fun getLayoutId(): Int {
        return R.layout.activity_seller_manager
    }

    /**
     * Fields start at 0 or "￥0" so the screen has values before any request returns. The count
     * fields are only ever set here.
     */
    override fun initView() {
        mActionbar?.setCenterText("商家管理")
        findViewById<DrawableCenterTextView?>(R.id.tv_apply_supply).setOnClickListener(this)
        findViewById<DrawableCenterTextView?>(R.id.tv_transaction_summary).setOnClickListener(this)
        findViewById<DrawableCenterTextView?>(R.id.tv_my_order_list).setOnClickListener(this)
        findViewById<DrawableCenterTextView?>(R.id.tv_after_sale).setOnClickListener(this)
        findViewById<DrawableCenterTextView?>(R.id.tv_edit_profile).setOnClickListener(this)
        val tvTransactionNum = findViewById<TextView>(R.id.tv_transaction_num)
        tvTransactionNum.text = 0.toString()
        val tvBuyerNum = findViewById<TextView>(R.id.tv_buyer_num)
        tvBuyerNum.text = 0.toString()
        val tvTransactionPrice = findViewById<TextView>(R.id.tv_transaction_price)
        tvTransactionPrice.text = "￥0"
        val tvAvailableBalance = findViewById<TextView>(R.id.tv_available_balance)
        tvAvailableBalance.text = "￥0"
        val tvCashNum = findViewById<TextView>(R.id.tv_cash_num)
        tvCashNum.text = "￥0"
        val tvToBeThawedPrice = findViewById<TextView>(R.id.tv_to_be_thawed_price)
        tvToBeThawedPrice.text = "￥0"

        // Tip messages from the view model are passed to the base activity's onTip.
        mSellerManagerViewModel.tipValue.observe(this) {
            onTip(it)
        }

        mSellerManagerViewModel.userAccountInfoValue.observe(this) {
            if (it != null) {
                // Dividing by 100 always gives an exact result. RoundingMode.DOWN then cuts off
                // extra digits without rounding up. For example, 12345 becomes 123.45 and is shown
                // as "￥123.45".
                val balance = BigDecimal(it.balance).divide(BigDecimal(100))
                val availableBalance: String = balance.setScale(2, RoundingMode.DOWN).toString()
                findViewById<TextView>(R.id.tv_available_balance).text = "￥$availableBalance"
            }
        }

        mSellerManagerViewModel.cashApplyRecordResValue.observe(this) {
            if (it != null) {
                val cashAmount = BigDecimal(it.cash_amount).divide(BigDecimal(100))
                //            取两位小数
                val cashNum = cashAmount.setScale(2, RoundingMode.DOWN)
                findViewById<TextView>(R.id.tv_cash_num).text = "￥${cashNum.toDouble()}"
            }
        }

        mSellerManagerViewModel.freezeMoneyResValue.observe(this) {
            // Only this observer hides the loading indicator, so it stays up until the
            // frozen-money result arrives.
            dismissLoading()
            if (it != null) {
                // freeze_amount must not be null; the !! throws if it is.
                val freezeAmount = BigDecimal(it.freeze_amount!!).divide(BigDecimal(100))
                //            取两位小数
                val freezeNum = freezeAmount.setScale(2, RoundingMode.DOWN)
                findViewById<TextView>(R.id.tv_to_be_thawed_price).text = "￥${freezeNum.toDouble()}"
            }
        }

        // The observers are registered before these requests, so a result that comes back quickly
        // still reaches a listener.
        showLoading()
        mSellerManagerViewModel.getUserAccountInfo()
        mSellerManagerViewModel.getCashApplyRecord()
        mSellerManagerViewModel.getFreezeMoney()
    }

    override fun onClick(v: View?) {
        // Each branch looks up the view again and compares it with the clicked one. An ID with no
        // match does nothing.
        if (v == findViewById<DrawableCenterTextView?>(R.id.tv_apply_supply)) {
            startActivity(Intent(mContext, AddCategoryActivity::class.java))
        } else if (v == findViewById<DrawableCenterTextView?>(R.id.tv_transaction_summary)) {
            startActivity(Intent(this, ShopStatisticsActivity::class.java))
        } else if (v == findViewById<DrawableCenterTextView?>(R.id.tv_my_order_list)) {
            // Posting 1 to the shared main-UI value and then finishing hands control back to the
            // main screen. It does not start a new activity.
            getAppViewModelProvider()[ShareViewModel::class.java].getGotoMainUIValue().postValue(1)
            finish()
        } else if (v == findViewById<DrawableCenterTextView?>(R.id.tv_after_sale)) {
            startActivity(Intent(mContext, ShopAfterSalesActivity::class.java))
        } else if (v == findViewById<DrawableCenterTextView?>(R.id.tv_edit_profile)) {
            startActivity(Intent(mContext, ShopProfileActivity::class.java))
        }
    }
}
