/*
 * Runs the withdrawal screen: it reads an account passed in the intent, shows the balance, loads
 * the user's bank cards and submits a cash request for a typed amount. Data moves in a fixed
 * order: the card list fills mCashApplyReq.bankCard, handleGetCash adds the amount and opens
 * PayActivity for a password, and onActivityResult passes that password to checkPayPwd. A true
 * check result triggers cashApply, and a true apply result finishes the screen with result code
 * 123. Each ViewModel result arrives through a LiveData observer registered in initView, and each
 * observer clears the loading dialog that its request started.
 */
package com.velmero.app.ui.my.crash.draw

import android.content.Intent
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View

import androidx.activity.viewModels

import com.velmero.app.R
import com.velmero.app.ui.my.card.BankCardOpeActivity
import com.velmero.app.ui.my.crash.record.CashRecordActivity
import com.velmero.app.ui.pay.PayActivity
import com.dalsazo.core.base.BaseActivity
import com.dalsazo.core.utils.DecimalDigitsInputFilter
import com.dalsazo.entity.net.req.CashApplyReq
import com.dalsazo.entity.net.res.AccountInfoRes
import com.dalsazo.entity.net.res.BankCardRes
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnSelectListener

import kotlinx.android.synthetic.main.activity_get_crash.*

import java.math.BigDecimal

/**
 * 提现
 */
class GetCashActivity : BaseActivity(), View.OnClickListener {

    /**
     * Holds the account from the intent; its balance is treated as cents and divided by 100
     * wherever it is shown or used.
     */
    private var mAccountInfoRes: AccountInfoRes? = null

    private val mGetCashViewModel: GetCashViewModel by viewModels()

    /**
     * Set by the amount watcher whenever the typed value exceeds the balance; onClick ignores the
     * withdraw button while this is true.
     */
    private var mIsOver = false

    /**
     * Filled in over several steps: bankCard when the list loads or a card is picked, cash_amount
     * in handleGetCash; it is sent only after the password check succeeds.
     */
    private var mCashApplyReq: CashApplyReq = CashApplyReq(null, null)

    /**
     * Copy of the most recently loaded cards, used as the source list for the selection popup.
     */
    private val mBankCardList = ArrayList<BankCardRes>()

    companion object {
        const val REQUEST_CODE = 263
        const val REQUEST_ADD_BANK_CARD_CODE = 775

        const val INTENT_KEY = "INTENT_KEY"
    }

    override fun initView() {
        mActionbar?.let {
            it.setCenterText("提现")
        }
        mActionbar?.setRightText("历史") {
            startActivity(Intent(this, CashRecordActivity::class.java))
        }

        (intent?.getParcelableExtra<AccountInfoRes>(INTENT_KEY))?.let {
            mAccountInfoRes = it

            // Converts cents to yuan and truncates to two places, e.g. 12345 becomes 123.45.
            val maxBalance =
                BigDecimal(it.balance).divide(BigDecimal(100)).setScale(2, BigDecimal.ROUND_DOWN)
                    .toDouble()

            tv_balance.text = "余额￥$maxBalance"
            tv_service_account_tip.text = "服务费 ￥10.00/单笔"

            et_get_crash_value.filters =
                arrayOf(DecimalDigitsInputFilter(2), InputFilter.LengthFilter(10))

            et_get_crash_value.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                override fun afterTextChanged(s: Editable?) {
                    // Empty input counts as within the limit; with a max of 123.45, typing 200
                    // hides the fee tip, shows the over tip and sets mIsOver.
                    if (!s.isNullOrEmpty()) {
                        val value = s.toString().toDouble()
                        if (value > maxBalance) {
                            tv_service_account_tip.visibility = View.GONE
                            tv_over_tip.visibility = View.VISIBLE
                            mIsOver = true
                            return
                        }
                    }
                    tv_service_account_tip.visibility = View.VISIBLE
                    tv_over_tip.visibility = View.GONE
                    mIsOver = false
                }
            })
            obt_get_crash.observer(et_get_crash_value)

            ll_select_bank_card.setOnClickListener(this)
            tv_balance_get_all.setOnClickListener(this)
            obt_get_crash.setOnClickListener(this)

            mGetCashViewModel.getTipValue().observe(this, {
                onTip(it)
            })
            // Clears the loading dialog shown before getBankCardList; an empty list leaves the
            // card text blank, which onClick and handleGetCash read as "no card".
            mGetCashViewModel.getBankCardListValue().observe(this, {
                dismissLoading()
                if (it.isNullOrEmpty()) {
                    tv_bank_card.hint = "请添加银行卡"
                } else {
                    mBankCardList.clear()
                    mBankCardList.addAll(it)
                    // Prefer the first card marked as default, otherwise the first card
                    var bankCard: BankCardRes? = it.firstOrNull { info -> info.is_default == 1 }
                    if (bankCard == null) {
                        bankCard = it[0]
                    }
                    // Shows the bank name and the last four digits of the account, e.g. an account
                    // ending 5678 shows as "(5678)".
                    tv_bank_card.text =
                        "${bankCard!!.account_org_name}(${bankCard!!.account_no.subSequence(
                            bankCard!!.account_no.length - 4,
                            bankCard!!.account_no.length
                        )})"
                    mCashApplyReq.bankCard = bankCard!!
                }
            })
            // On true the loading dialog stays up while cashApply runs; on false it is cleared
            // here.
            mGetCashViewModel.getCheckPayPwdValue().observe(this, {
                if (it) {
                    mGetCashViewModel.cashApply(mCashApplyReq)
                } else {
                    dismissLoading()
                }
            })
            mGetCashViewModel.getCashApplyValue().observe(this, {
                dismissLoading()
                if (it) {
                    onTip("已存在审核中的申请，请等待审核流程")
                    setResult(123)
                    finish()
                }
            })

            showLoading()
            mGetCashViewModel.getBankCardList()

        } ?: finish()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_get_crash
    }

    override fun onClick(v: View?) {
        when (v) {
            ll_select_bank_card -> {
                // Blank card text means no card is loaded, so the add-card screen opens and its
                // result reloads the list.
                if (tv_bank_card.text.isNullOrEmpty()) {
                    startActivityForResult(
                        Intent(mContext, BankCardOpeActivity::class.java),
                        REQUEST_ADD_BANK_CARD_CODE
                    )
                } else {
                    handleSelectCard(mBankCardList)
                }
            }
            tv_balance_get_all -> {
                et_get_crash_value.apply {
                    // Setting the text triggers the watcher, which clears any over-limit state
                    // because the value equals the maximum.
                    setText(
                        BigDecimal(mAccountInfoRes?.balance!!).divide(
                            BigDecimal(100)
                        ).setScale(2, BigDecimal.ROUND_DOWN).toString()
                    )
                }
            }
            obt_get_crash -> {
                if (!mIsOver) {
                    handleGetCash()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The password screen returns its input under "value"; the add-card screen triggers a
        // reload only when it returns result code 123.
        if (requestCode == REQUEST_CODE) {
            data?.getStringExtra("value")?.let {
                showLoading()
                mGetCashViewModel.checkPayPwd(it)
            }
        } else if (requestCode == REQUEST_ADD_BANK_CARD_CODE && resultCode == 123) {
            showLoading()
            mGetCashViewModel.getBankCardList()
        }
    }

    private fun handleSelectCard(cardList: List<BankCardRes>) {
        XPopup.Builder(getContext())
            .asBottomList("选择到账银行卡",
                cardList.map { "${it.account_org_name}(${it.account_no})" }.toTypedArray(), null, false,
                object : OnSelectListener {
                    override fun onSelect(position: Int, text: String?) {
                        val bankCard = cardList[position]
                        tv_bank_card.text =
                            "${bankCard.account_org_name}(${bankCard.account_no.subSequence(
                                bankCard.account_no.length - 4,
                                bankCard.account_no.length
                            )})"
                        mCashApplyReq.bankCard = cardList[position]
                    }
                }).apply { minimumHeight = 500 }.show()
    }

    private fun handleGetCash() {
        if (et_get_crash_value.text.toString().isEmpty()) {
            onTip("请先输入金额")
            return
        }
        if (tv_bank_card.text.toString().isEmpty()) {
            onTip("请先添加银行卡")
            return
        }
        // Converts yuan back to cents, e.g. "50.5" becomes 5050.0.
        mCashApplyReq.cash_amount = BigDecimal(et_get_crash_value.text.toString()).multiply(BigDecimal(100)).toDouble()
        // The entered password comes back through onActivityResult under REQUEST_CODE, which
        // starts checkPayPwd.
        PayActivity.inputPassword(
            this,
            REQUEST_CODE,
            6,
            "请输入提现密码",
            et_get_crash_value.text.toString(),
            "服务费",
            "￥10.00/单笔"
        )
    }


}
