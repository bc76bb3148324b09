/*
 * Lets the user pick a recharge amount and pay it through WeChat, using either the fixed amount
 * buttons or a typed amount in yuan. The AccountInfoRes passed in the intent supplies the balance
 * shown, and without it the screen closes. Choosing an amount sets mAmount in fen. The pay button
 * or the custom dialog then asks RechargeViewModel for a WeChat order, and the observed result
 * launches WXPayEntryActivity for a result. When that screen returns RESULT_OK with a PayByWXRes,
 * a PayByBalanceRes is built from it and mAmount, the order details screen opens and this screen
 * finishes.
 */
package com.velmero.app.ui.my.crash.recharge

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.TimeUtils
import com.velmero.app.R
import com.velmero.app.ui.my.crash.record.RechargeRecordActivity
import com.velmero.app.ui.order.PayOrderDetailsActivity
import com.dalsazo.core.base.BaseActivity
import com.dalsazo.entity.net.res.AccountInfoRes
import com.dalsazo.entity.net.res.PayByBalanceRes
import com.dalsazo.entity.net.res.PayByWXRes
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnInputConfirmListener
import com.welrirex.app.wxapi.WXPayEntryActivity
import kotlinx.android.synthetic.main.activity_recharge.*
import java.math.BigDecimal
import java.util.Date

/**
 * desc： 充值中心
 */
class RechargeActivity : BaseActivity(), View.OnClickListener {

    companion object {
        /**
         * Matches the WeChat screen's result in onActivityResult, and is distinct from the 2 used
         * when opening the details screen.
         */
        const val REQUEST_CODE = 265
        /**
         * One extra key carries the incoming AccountInfoRes, the PayByWXRes sent to and returned
         * from the WeChat screen, and the PayByBalanceRes sent to the details screen.
         */
        const val INTENT_KEY = "INTENT_KEY"
    }

    //选择充值金额 单位：分
    private var mAmount = 0L

    /**
     * Activity-scoped view model. Its payByWXResValue is observed only in initView, so order
     * results are handled only after initView has run with account info present.
     */
    private val mRechargeViewModel: RechargeViewModel by viewModels()

    override fun getLayoutId() = R.layout.activity_recharge

    override fun initView() {
        //文字内容
        mActionbar?.setCenterText("充值中心")
        mActionbar?.setRightText("充值记录") {
            startActivity(Intent(this, RechargeRecordActivity::class.java))
        }
        //用户余额
        val accountInfo = intent?.getParcelableExtra<AccountInfoRes>(INTENT_KEY)
        if (accountInfo != null) {
            // The balance arrives in fen, and dividing by 100 then truncating to two decimals
            // gives yuan, so 12345 becomes 123.45 and nothing rounds up.
            tv_balance_value.text = BigDecimal(accountInfo.balance)
                    .divide(BigDecimal(100))
                    .setScale(2, BigDecimal.ROUND_DOWN)
                    .toString()

            // 10元
            tv_10_rmb.setOnClickListener(this@RechargeActivity)
            // 20元
            tv_20_rmb.setOnClickListener(this@RechargeActivity)
            // 30元
            tv_30_rmb.setOnClickListener(this@RechargeActivity)
            // 50元
            tv_50_rmb.setOnClickListener(this@RechargeActivity)
            // 100元
            tv_100_rmb.setOnClickListener(this@RechargeActivity)
            // 200元
            tv_200_rmb.setOnClickListener(this@RechargeActivity)
            // 500元
            tv_500_rmb.setOnClickListener(this@RechargeActivity)
            // 1000元
            tv_1000_rmb.setOnClickListener(this@RechargeActivity)
            // 自定义
            tv_diy_rmb.setOnClickListener(this@RechargeActivity)
            //微信购买点击后
            mRechargeViewModel.payByWXResValue.observe(this, Observer {
                // The loading shown by the pay button or chargeByWx is hidden on every emission,
                // including a null one, so a null result does not leave it showing.
                dismissLoading()
                if (it != null) {
                    val intent = Intent(this, WXPayEntryActivity::class.java)
                    intent.putExtra(INTENT_KEY, it)
                    // The order result is handed to the WeChat screen, which reports back through
                    // onActivityResult with REQUEST_CODE.
                    startActivityForResult(intent, REQUEST_CODE)
                }
            })
            //微信支付
            obt_wx_pay.setOnClickListener {
                // mAmount stays 0 until a preset is tapped or a custom amount passes validation,
                // so this stops a zero-amount order.
                if (mAmount <= 0) {
                    onTip("请先确认充值金额")
                } else {
                    showLoading()
                    mRechargeViewModel.rechargeByWX(mAmount)
                }
            }
        } else {
            // Without account info there is no balance to show and no listeners are set, so the
            // screen closes instead of staying half built.
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the screen, including after the WeChat screen closes, so the pay
        // button can be pressed again.
        obt_wx_pay.setCanPress(true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only WeChat screen results are handled here, and a non-OK result or a missing PayByWXRes
        // leaves the screen as it is.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                val res = data?.getParcelableExtra<PayByWXRes>(INTENT_KEY)
                if (res != null) {
                    // time_stamp is taken as seconds and multiplied by 1000 to get the
                    // milliseconds Date expects, so "5" becomes 5000.
                    val time = res.time_stamp?.toLong()!! * 1000
                    val date = Date(time)
                    val payTime = TimeUtils.date2String(date)
                    //支付成功跳转支付详情页面
                    val intent = Intent(mContext, PayOrderDetailsActivity::class.java)
                    // The amount is mAmount in fen as an Int, which is at most 100000000 and fits.
                    // plat_pay_sn fills two fields, and the order id is passed as a string.
                    intent.putExtra(
                            INTENT_KEY,
                            PayByBalanceRes(
                                    0,
                                    2,
                                    1,
                                    mAmount.toInt(),
                                    res.plat_pay_sn,
                                    payTime,
                                    res.plat_pay_sn,
                                    res.id.toString()
                            )
                    )
                    startActivityForResult(intent, 2)
                    // This screen closes right after launching the details screen.
                    finish()
                }
            }

        }
    }

    override fun onClick(v: View?) {
        // Selection is refreshed first, so the tapped option is highlighted even when the custom
        // dialog opens next.
        refreshUI(v)
        // Preset amounts are stored in fen, so the 10 yuan option is 1000 and the 1000 yuan option
        // is 100000.
        if (v == tv_10_rmb) {
            mAmount = 1000
        } else if (v == tv_20_rmb) {
            mAmount = 2000
        } else if (v == tv_30_rmb) {
            mAmount = 3000
        } else if (v == tv_50_rmb) {
            mAmount = 5000
        } else if (v == tv_100_rmb) {
            mAmount = 10000
        } else if (v == tv_200_rmb) {
            mAmount = 20000
        } else if (v == tv_500_rmb) {
            mAmount = 50000
        } else if (v == tv_1000_rmb) {
            mAmount = 100000
        } else if (v == tv_diy_rmb) {
            // Reset so that, if the dialog is dismissed without a valid entry, the pay button
            // refuses instead of reusing an earlier preset.
            mAmount = 0
            XPopup.Builder(getContext())
                    .autoOpenSoftInput(true)
                    .isRequestFocus(false)
                    .asInputConfirm("充值", "请输入充值金额,最小充值金额为￥10.00", "", "请输入充值金额(元)", "微信支付", 2, OnInputConfirmListener {
                        // The input is read as a whole number of yuan, and empty input only shows
                        // the minimum-amount tip.
                        if (it.isNullOrEmpty()) {
                            onTip("最小充值金额为￥10.00")
                        } else {
                            val amount = it.toLong()
                            // Both limits are inclusive and in yuan, so 10 and 1000000 are
                            // accepted but 9 is not.
                            if (amount < 10) {
                                onTip("最小充值金额为￥10.00")
                            } else if (amount > 1000000) {
                                onTip("最大充值金额为￥1000000.00")
                            } else {
                                // Yuan become fen, so 25 becomes 2500, and a valid entry starts
                                // payment directly without the pay button.
                                mAmount = amount * 100
                                chargeByWx(mAmount)
                            }
                        }
                    })
                    .show()
        }
    }

    /**
     * Does the same as the pay button but skips the zero check, which the dialog's range check
     * already covers.
     */
    private fun chargeByWx(amount: Long) {
        showLoading()
        mRechargeViewModel.rechargeByWX(amount)
    }

    /**
     * Marks only the tapped option as selected and clears the other eight, while a view that is
     * none of the nine leaves all states unchanged.
     */
    private fun refreshUI(v: View?) {
        if (v == tv_10_rmb) {
            tv_10_rmb.isSelected = true
            tv_20_rmb.isSelected = false
            tv_30_rmb.isSelected = false
            tv_50_rmb.isSelected = false
            tv_100_rmb.isSelected = false
            tv_200_rmb.isSelected = false
            tv_500_rmb.isSelected = false
            tv_1000_rmb.isSelected = false
            tv_diy_rmb.isSelected = false
        } else if (v == tv_20_rmb) {
            tv_10_rmb.isSelected = false
            tv_20_rmb.isSelected = true
            tv_30_rmb.isSelected = false
            tv_50_rmb.isSelected = false
            tv_100_rmb.isSelected = false
            tv_200_rmb.isSelected = false
            tv_500_rmb.isSelected = false
            tv_1000_rmb.isSelected = false
            tv_diy_rmb.isSelected = false
        } else if (v == tv_30_rmb) {
            tv_10_rmb.isSelected = false
            tv_20_rmb.isSelected = false
            tv_30_rmb.isSelected = true
            tv_50_rmb.isSelected = false
            tv_100_rmb.isSelected = false
            tv_200_rmb.isSelected = false
            tv_500_rmb.isSelected = false
            tv_1000_rmb.isSelected = false
            tv_diy_rmb.isSelected = false
        } else if (v == tv_50_rmb) {
            tv_10_rmb.isSelected = false
            tv_20_rmb.isSelected = false
            tv_30_rmb.isSelected = false
            tv_50_rmb.isSelected = true
            tv_100_rmb.isSelected = false
            tv_200_rmb.isSelected = false
            tv_500_rmb.isSelected = false
            tv_1000_rmb.isSelected = false
            tv_diy_rmb.isSelected = false
        } else if (v == tv_100_rmb) {
            tv_10_rmb.isSelected = false
            tv_20_rmb.isSelected = false
            tv_30_rmb.isSelected = false
            tv_50_rmb.isSelected = false
            tv_100_rmb.isSelected = true
            tv_200_rmb.isSelected = false
            tv_500_rmb.isSelected = false
            tv_1000_rmb.isSelected = false
            tv_diy_rmb.isSelected = false
        } else if (v == tv_200_rmb) {
            tv_10_rmb.isSelected = false
            tv_20_rmb.isSelected = false
            tv_30_rmb.isSelected = false
            tv_50_rmb.isSelected = false
            tv_100_rmb.isSelected = false
            tv_200_rmb.isSelected = true
            tv_500_rmb.isSelected = false
            tv_1000_rmb.isSelected = false
            tv_diy_rmb.isSelected = false
        } else if (v == tv_500_rmb) {
            tv_10_rmb.isSelected = false
            tv_20_rmb.isSelected = false
            tv_30_rmb.isSelected = false
            tv_50_rmb.isSelected = false
            tv_100_rmb.isSelected = false
            tv_200_rmb.isSelected = false
            tv_500_rmb.isSelected = true
            tv_1000_rmb.isSelected = false
            tv_diy_rmb.isSelected = false
        } else if (v == tv_1000_rmb) {
            tv_10_rmb.isSelected = false
            tv_20_rmb.isSelected = false
            tv_30_rmb.isSelected = false
            tv_50_rmb.isSelected = false
            tv_100_rmb.isSelected = false
            tv_200_rmb.isSelected = false
            tv_500_rmb.isSelected = false
            tv_1000_rmb.isSelected = true
            tv_diy_rmb.isSelected = false
        } else if (v == tv_diy_rmb) {
            tv_10_rmb.isSelected = false
            tv_20_rmb.isSelected = false
            tv_30_rmb.isSelected = false
            tv_50_rmb.isSelected = false
            tv_100_rmb.isSelected = false
            tv_200_rmb.isSelected = false
            tv_500_rmb.isSelected = false
            tv_1000_rmb.isSelected = false
            tv_diy_rmb.isSelected = true
        }
    }

}
