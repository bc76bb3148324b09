/*
 * Drives one screen shared by sign-up and password reset, with the mode read once from the
 * launching intent. The first press of the main button requests a verification code through the
 * view model. A successful send, reported back through LiveData, reveals the password fields and
 * starts a 60-second resend countdown, after which the same button submits. Reset sends one
 * request carrying the new passwords and code, while sign-up first checks the code and registers
 * the account only when that check passes. The view model's LiveData values drive the tips, the
 * dismissal of the loading dialog and finishing the activity.
 */
package com.velmero.app.ui.pwd

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatCheckBox
import com.velmero.app.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.dalsazo.core.activity.WebViewActivity
import com.dalsazo.core.base.BaseActivity
import com.dalsazo.core.widget.ObserverButton
import com.dalsazo.entity.net.req.CheckVerifyCodeReq
import com.dalsazo.entity.net.req.RegisterAccountReq
import com.dalsazo.entity.net.req.ResetPwdReq

class PwdOpeActivity : BaseActivity(), View.OnClickListener {
    private val mPwdOpeViewModel: PwdOpeViewModel by viewModels()
    override fun getLayoutId(): Int {
        return R.layout.activity_sign_up
    }

    /**
     * Defaults to password reset; initView overwrites it from the intent before any click can read
     * it.
     */
    private var mOpeType = OPE_TYPE_OF_FORGET_PWD
    override fun initView() {
        mOpeType = intent.getIntExtra(
            INTENT_KEY,
            OPE_TYPE_OF_FORGET_PWD
        )
        // Only OPE_TYPE_OF_FORGET_PWD hides the agreement views; any other extra value, not just
        // OPE_TYPE_OF_SIGN_UP, gets the sign-up title and the agreement checkbox.
        if (mOpeType == OPE_TYPE_OF_FORGET_PWD) {
            mActionbar?.setCenterText("忘记密码")
            findViewById<AppCompatCheckBox>(R.id.cb_agree).visibility = View.GONE
            findViewById<LinearLayout>(R.id.ll_agree_tip).visibility = View.GONE
        } else {
            mActionbar?.setCenterText("注册")
            findViewById<AppCompatCheckBox>(R.id.cb_agree).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.ll_agree_tip).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.tv_verify_code_num).setOnClickListener(this)
        findViewById<ObserverButton>(R.id.obt_sign_in)
            .observer(findViewById<TextInputEditText>(R.id.et_account))
        findViewById<ObserverButton>(R.id.obt_sign_in).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_user_server_agreement).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_user_private_agreement).setOnClickListener(this)
        // Registers, once per activity, the LiveData observers that carry every request result
        // back to this screen.
        observer()
    }

    private fun observer() {
        mPwdOpeViewModel.getTipValue().observe(this, {
            onTip(it)
        })
        // Only a successful send reveals the password fields. From then on the main button submits
        // instead of requesting a code. A failed send makes the resend view clickable again.
        mPwdOpeViewModel.getVerifyCodeValue().observe(this, {
            dismissLoading()
            if (it) {
                onTip(getString(R.string.str_send_verify_code_success))
                showPwdUI()
            } else {
                findViewById<TextView>(R.id.tv_verify_code_num).isClickable = true
            }
        })
        // The resend view is disabled in handleSendVerifyCode and becomes clickable again once the
        // countdown reaches zero or below, or when the request fails.
        mPwdOpeViewModel.getVerifyCodeCountValue().observe(this, {
            findViewById<TextView>(R.id.tv_verify_code_num).run {
                text = getString(R.string.str_re_send_num, it)
                if (it <= 0) {
                    findViewById<TextView>(R.id.tv_verify_code_num).isClickable = true
                }
            }
        })
        // Sign-up only. The loading dialog shown in handleSubmit stays up through a passing code
        // check and the registration call. It is dismissed either here on a failed check or when
        // the registration result arrives. The account text is sent as both nick_name and mobile.
        mPwdOpeViewModel.getCheckVerifyCodeValue().observe(this, {
            if (it) {
                mPwdOpeViewModel.registerAccount(
                    RegisterAccountReq(
                        nick_name = findViewById<TextInputEditText>(R.id.et_account).text.toString(),
                        mobile = findViewById<TextInputEditText>(R.id.et_account).text.toString(),
                        password = findViewById<TextInputEditText>(R.id.et_pwd).text.toString()
                    )
                )
            } else {
                dismissLoading()
            }
        })
        // A false result only dismisses the loading dialog, leaving the form filled so the user
        // can press the button again.
        mPwdOpeViewModel.getRegisterAccountValue().observe(this, {
            dismissLoading()
            if (it) {
                onTip("注册成功")
                finish()
            }
        })
        mPwdOpeViewModel.getResetPwdValue().observe(this, {
            dismissLoading()
            if (it) {
                onTip("重置密码成功")
                finish()
            }
        })
    }

    /**
     * The when expression compares the clicked view against fresh findViewById lookups, so each
     * branch matches only the view that initView registered.
     */
    override fun onClick(v: View?) {
        when (v) {
            findViewById<ObserverButton>(R.id.obt_sign_in) -> {
                // The password fields stay hidden until a verification code has been sent
                if (findViewById<TextInputLayout>(R.id.til_pwd).visibility == View.GONE) {
                    handleSendVerifyCode()
                } else {
                    handleSubmit()
                }
            }
            // Reachable only while clickable, because each send disables this view and only the
            // countdown or a failed send enables it again.
            findViewById<TextView>(R.id.tv_verify_code_num) -> {
                handleSendVerifyCode()
            }
            findViewById<TextView>(R.id.tv_user_server_agreement) -> {
                WebViewActivity.actionStart(context, "https://www.app-host.example/manual/user-agreement.html?from=singlemessage")
            }
            findViewById<TextView>(R.id.tv_user_private_agreement) -> {
               WebViewActivity.actionStart(context, "https://www.app-host.example/manual/privacy-policy.html?from=singlemessage")
            }
        }
    }

    /**
     * Only the exact sign-up mode requires the agreement checkbox. A refusal returns before the
     * resend view is disabled or loading starts, so nothing needs restoring. The account text is
     * sent without checks, together with the mode.
     */
    private fun handleSendVerifyCode() {
        if (mOpeType == OPE_TYPE_OF_SIGN_UP) {
            if (!findViewById<AppCompatCheckBox>(R.id.cb_agree).isChecked) {
                onTip(getString(R.string.str_agree_tip))
                return
            }
        }
        findViewById<TextView>(R.id.tv_verify_code_num).isClickable = false
        showLoading()
        mPwdOpeViewModel.getVerifyCode(findViewById<TextInputEditText>(R.id.et_account).text.toString() , mOpeType)
    }

    /**
     * Checks run in order and stop at the first failure with a tip: empty account, code, password
     * and repeat, then length under 6, then mismatch. For example, the passwords abc123 and abc124
     * both pass the length check and fail only at the comparison.
     */
    private fun handleSubmit() {
        if (findViewById<TextInputEditText>(R.id.et_account).text.isNullOrEmpty()) {
            onTip("账号不能为空")
            return
        }
        if (findViewById<TextInputEditText>(R.id.et_verification_code).text.isNullOrEmpty()) {
            onTip("校验码不能为空")
            return
        }

        if (findViewById<TextInputEditText>(R.id.et_pwd).text.isNullOrEmpty()) {
            onTip("密码不能为空")
            return
        }
        if (findViewById<TextInputEditText>(R.id.et_pwd_again).text.isNullOrEmpty()) {
            onTip("第二次密码不能为空")
            return
        }
        if (findViewById<TextInputEditText>(R.id.et_pwd_again).text.toString().length < 6 ||
            findViewById<TextInputEditText>(R.id.et_pwd_again).text.toString().length < 6
        ) {
            onTip("密码不能小于6位")
            return
        }

        if (findViewById<TextInputEditText>(R.id.et_pwd).text.toString() != findViewById<TextInputEditText>(
                R.id.et_pwd_again
            ).text.toString()
        ) {
            onTip("二次密码输入不一致")
            return
        }

        // Reset goes straight to resetPwd. Sign-up calls checkVerifyCode and continues in the
        // check-result observer, which calls registerAccount.
        showLoading()
        if (mOpeType == OPE_TYPE_OF_FORGET_PWD) {
            mPwdOpeViewModel.resetPwd(
                ResetPwdReq(
                    new_pass = findViewById<TextInputEditText>(R.id.et_pwd).text.toString(),
                    confirm_pass = findViewById<TextInputEditText>(R.id.et_pwd_again).text.toString(),
                    verify_code = findViewById<TextInputEditText>(R.id.et_verification_code).text.toString(),
                    mobile = findViewById<TextInputEditText>(R.id.et_account).text.toString(),
                )
            )
        } else {
            mPwdOpeViewModel.checkVerifyCode(
                CheckVerifyCodeReq(
                    mobile = findViewById<TextInputEditText>(R.id.et_account).text.toString(),
                    verify_code = findViewById<TextInputEditText>(R.id.et_verification_code).text.toString(),
                )
            )
        }
    }

    /**
     * Called only after a successful send. The label is set to 60 at once so it shows before the
     * timer's first emission, and this initial value must stay equal to the one passed to
     * startTimer. Making til_pwd visible is what switches the main button from sending a code to
     * submitting in onClick.
     */
    private fun showPwdUI() {
        findViewById<TextView>(R.id.tv_verify_code_num).text =
            getString(R.string.str_re_send_num, 60)
        findViewById<TextView>(R.id.tv_verify_code_num).visibility = View.VISIBLE
        mPwdOpeViewModel.startTimer(60)
        findViewById<TextInputLayout>(R.id.til_pwd).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_sign_up_tip).visibility = View.VISIBLE
        findViewById<TextInputLayout>(R.id.til_input_pwd_again).visibility = View.VISIBLE
        if (mOpeType == OPE_TYPE_OF_FORGET_PWD) {
            findViewById<ObserverButton>(R.id.obt_sign_in).text = "保存密码"
        } else {
            findViewById<ObserverButton>(R.id.obt_sign_in).text = "注册"
        }
    }

    /**
     * Launchers put one of these mode values under INTENT_KEY; a missing extra falls back to
     * password reset.
     */
    companion object {
        const val OPE_TYPE_OF_FORGET_PWD = 2
        const val OPE_TYPE_OF_SIGN_UP = 1
        const val INTENT_KEY = "intent_key"
    }
}
