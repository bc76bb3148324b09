/*
 * Login screen that checks the account and password locally, then asks LoginViewModel to log in
 * and opens a main screen chosen by the returned user type. initView wires the click handlers and
 * subscribes to the view model's tip and result streams. onClick calls showLoading before each
 * login request, and the loginResult observer calls dismissLoading. The forgot-password and
 * sign-up links both open PwdOpeActivity and differ only in the mode extra.
 */
package com.velmero.app.ui.login

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.RegexUtils
import com.velmero.app.R
import com.velmero.app.buyer.BuyerMainActivity
import com.velmero.app.seller.SellerMainActivity
import com.velmero.app.staff.StaffMainActivity
import com.velmero.app.ui.pwd.PwdOpeActivity
import com.google.android.material.textfield.TextInputEditText
import com.dalsazo.core.base.BaseActivity
import com.dalsazo.core.widget.ObserverButton
import com.dalsazo.entity.net.req.LoginReq
import com.dalsazo.entity.net.res.UserType

class LoginActivity : BaseActivity(), View.OnClickListener {
   private val mLoginViewModel:LoginViewModel by viewModels()

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun useMyActionBar(): Boolean {
        return false
    }

    override fun initView() {
        findViewById<ObserverButton>(R.id.obt_sign_in).observer(findViewById(R.id.et_account), findViewById(R.id.et_pwd))
        findViewById<ObserverButton>(R.id.obt_sign_in).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_forget_pwd).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_sign_up).setOnClickListener(this)
        // Any tip text from the view model is shown through the same onTip used by the local
        // checks in onClick.
        mLoginViewModel.tipValue.observe(this, Observer {
            onTip(it)
        })
        mLoginViewModel.loginResult.observe(this, Observer {
            // Loading is dismissed for every emitted result, including values that fall into else
            // and leave the user on this screen.
            dismissLoading()
            when(it){
                UserType.FLORIST->{
                    startActivity(Intent(this,SellerMainActivity::class.java))
                    // Finishing removes the login screen, so pressing back from the main screen
                    // does not return here.
                    finish()
                }
                UserType.BUYER->{
                    startActivity(Intent(this,BuyerMainActivity::class.java))
                    finish()
                }
                UserType.STAFF_OF_FLORIST->{
                    startActivity(Intent(this,StaffMainActivity::class.java))
                    finish()
                }
                // Both staff types open the same StaffMainActivity.
                UserType.STAFF_OF_PLATFORM->{
                    startActivity(Intent(this,StaffMainActivity::class.java))
                    finish()
                }
                else->{

                }
            }
        })
    }

    override fun onClick(v: View) {
        // Views are told apart by comparing against fresh findViewById lookups, which return the
        // same view instances each time.
        if (v == findViewById<ObserverButton>(R.id.obt_sign_in)){
            // Checks run in order (empty account, mobile format, empty password, fewer than 6
            // characters), and the first failure shows its tip and stops; for example, account
            // "abc" with password "123456" stops at the mobile check.
            if(findViewById<TextInputEditText>(R.id.et_account).text.toString().isEmpty()){
                onTip(resources.getString(R.string.str_account_not_empty))
                return
            }else if(!RegexUtils.isMobileSimple(findViewById<TextInputEditText>(R.id.et_account).text)){
                onTip(resources.getString(R.string.str_mobile_not_correct))
                return
            }else if(findViewById<TextInputEditText>(R.id.et_pwd).text.toString().isEmpty()){
                onTip(resources.getString(R.string.str_pwd_not_empty))
                return
            }else if(findViewById<TextInputEditText>(R.id.et_pwd).text.toString().length<6){
                onTip(resources.getString(R.string.str_pwd_len_limit))
                return
            }else{
                showLoading()
                // The second LoginReq argument is passed as null.
                mLoginViewModel.login(LoginReq( findViewById<TextInputEditText>(R.id.et_account).text.toString(),null,findViewById<TextInputEditText>(R.id.et_pwd).text.toString()))
            }
        }else if(v == findViewById<TextView>(R.id.tv_forget_pwd)){
            var intent=Intent(this, PwdOpeActivity::class.java)
            intent.putExtra(PwdOpeActivity.INTENT_KEY,PwdOpeActivity.OPE_TYPE_OF_FORGET_PWD)
            startActivity(intent)
        }else if(v == findViewById<TextView>(R.id.tv_sign_up)){
            var intent=Intent(this, PwdOpeActivity::class.java)
            intent.putExtra(PwdOpeActivity.INTENT_KEY,PwdOpeActivity.OPE_TYPE_OF_SIGN_UP)
            startActivity(intent)
        }
    }
}
