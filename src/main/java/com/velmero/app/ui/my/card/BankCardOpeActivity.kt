/*
 * One screen adds a new bank card or edits an existing one, reusing a shared address-or-card
 * layout by hiding the address rows. When the intent carries a BankCardOpeReq, its fields are
 * copied into mReq and the screen switches to edit mode; otherwise it starts empty in add mode.
 * The bank name field is read-only and is refilled from the card number on every keystroke. Saving
 * copies the field texts into mReq and hands it to BankCardOpeViewModel, whose LiveData drives the
 * tips, the loading dismissal and the finish with result code 123.
 */
package com.velmero.app.ui.my.card

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CompoundButton

import androidx.activity.viewModels
import androidx.lifecycle.Observer

import com.velmero.app.R
import com.dalsazo.core.base.BaseActivity
import com.dalsazo.core.utils.BankUtil
import com.dalsazo.core.utils.DDLog
import com.dalsazo.entity.net.req.BankCardOpeReq

import kotlinx.android.synthetic.main.activity_add_address_or_card.*

class BankCardOpeActivity : BaseActivity(), View.OnClickListener,
    CompoundButton.OnCheckedChangeListener {
    companion object {
        const val INTENT_KEY = "intent_key"
    }

    // True only when an existing card arrived through the intent; onClick passes it to the view
    // model so it chooses update instead of add.
    private var mFormEdit = false

    private val mBankCardOpeViewModel by viewModels<BankCardOpeViewModel>()

    override fun getLayoutId(): Int {
        return R.layout.activity_add_address_or_card
    }

    // One request object serves both modes: initView fills it from the extra, the switch listener
    // sets is_default, and onClick writes the texts just before saving, so id keeps its extra
    // value when editing and stays null when adding.
    private val mReq = BankCardOpeReq(
        null,
        null,
        null,
        null,
        null,
        null
    )

    override fun initView() {
        val bankCardReq: BankCardOpeReq? = intent?.getParcelableExtra<BankCardOpeReq>(INTENT_KEY)

        if (null != bankCardReq) {
            mActionbar?.setCenterText("编辑银行卡")
            mFormEdit = true

            mReq.id = bankCardReq.id
            mReq.account_name = bankCardReq.account_name
            mReq.account_no = bankCardReq.account_no
            mReq.account_org_name = bankCardReq.account_org_name
            mReq.account_type = bankCardReq.account_type
            mReq.is_default = bankCardReq.is_default

            et_user_name.setText(mReq.account_name)
            et_bank.setText(mReq.account_org_name)
            et_bank_card_no.setText(mReq.account_no)
            // The switch is on only when is_default is exactly 1, so null or any other value
            // leaves it off.
            switch_default_address.isChecked = mReq.is_default == 1
        }else{
            mActionbar?.setCenterText("添加银行卡")
        }

        rl_user_area.visibility = View.GONE
        rl_user_address.visibility = View.GONE
        rl_user_mobile.visibility = View.GONE
        rl_user_area.visibility = View.GONE
        rl_bank.visibility = View.VISIBLE
        rl_card.visibility = View.VISIBLE
        tv_switch_tip.text = "默认银行卡"

        // The listener is attached after isChecked is restored, so restoring the switch does not
        // call onCheckedChanged; is_default was already copied above.
        switch_default_address.setOnCheckedChangeListener(this)
        et_bank_card_no.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Runs on every change to the number, so et_bank always shows the name for the
                // current digits and overwrites whatever it held.
                val bankName = BankUtil.getNameOfBank(s.toString());
                DDLog.e("BankCardOpeActivity onTextChanged-->>bankName:${bankName}")
                et_bank.setText(bankName)
            }
        })
        obt_save.observer(et_user_name, et_bank, et_bank_card_no)
        obt_save.setOnClickListener(this@BankCardOpeActivity)
        // Posting defers the check until after this method returns, when the texts set in edit
        // mode are already in the fields.
        obt_save.post {
            obt_save.checkEditText()
        }
        et_bank.hint = "自动识别......"
        // The bank name cannot be typed; the watcher above is its only source.
        et_bank.isEnabled = false
        et_bank.isFocusable = false

        mBankCardOpeViewModel.tipValue.observe(this, Observer {
            onTip(it)
        })

        // Loading is dismissed on both outcomes, but only success closes the screen. The result
        // extra reports whether the card has just become the default.
        mBankCardOpeViewModel.addOrUpdateBankCardValue.observe(this, Observer {
            dismissLoading()
            if (it) {
                onTip("保存银行卡号成功")
                setResult(123)

                val intent = Intent()
                // For example, editing a card that arrived with is_default 1 and leaving the
                // switch on gives false, while turning the switch on for a card with is_default -1
                // gives true.
                intent.putExtra(INTENT_KEY, switch_default_address.isChecked && bankCardReq?.is_default != 1)
                setResult(123, intent)
                finish()
            }
        })
    }

    override fun onClick(v: View?) {
        if (v == obt_save) {
            showLoading()
            mReq.account_name = et_user_name.text.toString()
            mReq.account_no = et_bank_card_no.text.toString()
            mReq.account_org_name = et_bank.text.toString()
            // Every card saved from this screen is sent with account_type 1.
            mReq.account_type = 1
            mBankCardOpeViewModel.addOrUpdateBankCard(mReq, mFormEdit)
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // Unchecking stores -1 rather than 0; a card loaded with is_default 1 keeps that value
        // until the switch is toggled.
        mReq.is_default = if (isChecked) 1 else -1
    }
}
