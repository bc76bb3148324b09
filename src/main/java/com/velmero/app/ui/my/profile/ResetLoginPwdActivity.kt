/*
 * Changes the login password, then makes the user log in again. initView subscribes to the tip and
 * result LiveData of ResetPwdViewModel before wiring the save button, so any message or result
 * from resetLoginPwd is shown whenever it arrives. The button checks the three fields locally and
 * calls the view model only when they pass.
 */
package com.velmero.app.ui.my.profile

import android.content.Intent
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.ActivityUtils
import com.velmero.app.R
import com.velmero.app.ui.login.LoginActivity
import com.dalsazo.core.base.BaseActivity
import kotlinx.android.synthetic.main.activity_reset_login_pwd.*

class ResetLoginPwdActivity : BaseActivity() {

    private val mResetPwdViewModel by viewModels<ResetPwdViewModel>()

    override fun getLayoutId(): Int = R.layout.activity_reset_login_pwd

    override fun initView() {
        mActionbar?.setCenterText("修改登录密码")
        mResetPwdViewModel.getTipValue().observe(this, Observer {
            onTip(it)
        })
        mResetPwdViewModel.getResetLoginPwdValue().observe(this, Observer {
            dismissLoading()
            if (it) {
                onTip("重置密码成功")
                // On success, every activity in the stack is finished first, so the login screen
                // started next is left on its own.
                ActivityUtils.finishAllActivities(true)
                mContext.startActivity(Intent(mContext, LoginActivity::class.java))
            }
        })
        obt_save.observer(et_input_old_pwd, et_input_new_pwd, et_input_new_pwd_again)
        obt_save.setOnClickListener {
            // The checks run in order, so old "abc1", new "abc1" and repeat "xyz" reports 新旧密码一致
            // rather than a mismatch; loading is shown only when both checks pass.
            if (et_input_old_pwd.text.toString() == et_input_new_pwd.text.toString())
                onTip("新旧密码一致")
            else if (et_input_new_pwd.text.toString() != et_input_new_pwd_again.text.toString()) {
                onTip("二次新密码不一致")
            } else {
                showLoading()
                mResetPwdViewModel.resetLoginPwd(
                    et_input_old_pwd.text.toString(),
                    et_input_new_pwd_again.text.toString()
                )
            }
        }

    }
}
