/*
 * Changes the payment password in two stages: it first requests a verification code, then submits
 * the new pay password. Tapping the code label shows loading, disables the label and asks
 * ResetPwdViewModel for a code. The verify-code observer then either starts the resend countdown
 * or makes the label tappable again after a failure. The countdown observer rewrites the label on
 * each tick and re-enables it once the count reaches zero. The save button only checks that the
 * two new pay password fields match before sending the login password and the new pay password.
 */
package com.velmero.app.ui.my.profile

import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.velmero.app.R
import com.dalsazo.core.base.BaseActivity
import kotlinx.android.synthetic.main.activity_reset_pay_pwd.*

class ResetPayPwdActivity : BaseActivity() {

    private val mResetPwdViewModel by viewModels<ResetPwdViewModel>()

    override fun getLayoutId(): Int = R.layout.activity_reset_pay_pwd

    override fun initView() {
        mActionbar?.setCenterText("修改支付密码")
        mResetPwdViewModel.getTipValue().observe(this, Observer {
            onTip(it)
        })
        mResetPwdViewModel.getResetPayPwdValue().observe(this, Observer {
            dismissLoading()
            if (it) {
                onTip("重置支付密码成功")
                finish()
            }
        })
        mResetPwdViewModel.getVerifyCodeValue().observe(this, Observer {
            dismissLoading()
            if (it) {
                onTip(getString(R.string.str_send_verify_code_success))
                showPwdUI()
            } else {
                onTip("发送失败，请重试")
                // 发送失败后允许再次获取验证码
                tv_verify_code_num.isClickable = true
            }
        })
        mResetPwdViewModel.getVerifyCodeCountValue().observe(this, Observer {
            tv_verify_code_num.text = getString(R.string.str_re_send_num, it);
            if (it <= 0) tv_verify_code_num.isClickable = true
        })
        obt_save.observer(
            et_input_login_pwd,
            et_input_check_code,
            et_input_new_pay_pwd,
            et_input_new_pay_pwd_again
        )
        tv_verify_code_num.setOnClickListener {
            showLoading()
            // Turning off clickability is the only thing that blocks repeat requests. It is turned
            // back on by the failure branch or when the count drops to 0 or below.
            tv_verify_code_num.isClickable = false
            mResetPwdViewModel.getVerifyCode()
        }
        obt_save.setOnClickListener {
            // For example, "1234" against "1243" stops here with a tip, and no loading is shown.
            if (et_input_new_pay_pwd.text.toString() != et_input_new_pay_pwd_again.text.toString()) {
                onTip("二次输入的支付密码不一致")
            } else {
                showLoading()
                mResetPwdViewModel.resetPayPwd(
                    et_input_login_pwd.text.toString(),
                    et_input_new_pay_pwd_again.text.toString()
                )
            }
        }
    }

    /**
     * 显示相关UI
     */
    private fun showPwdUI() {
        tv_verify_code_num.text = getString(R.string.str_re_send_num, 60);
        tv_verify_code_num.visibility = View.VISIBLE
        mResetPwdViewModel.startTimer(60)
    }

}
