/*
 * Decides where the app goes at startup, based on a stored agreement flag and the user type.
 * initView registers two LiveData observers from SplashViewModel and only then calls checkAuth. If
 * the agreement value is true, startLogin runs; otherwise the AgreeDialogView popup is shown, and
 * it cannot be dismissed by tapping outside it or by pressing back. Accepting writes the flag
 * under SP_AGREE_KEY and continues into startLogin, while declining finishes the activity. Each
 * login result opens one main screen chosen by UserType and then closes the splash.
 */
package com.velmero.app.ui.splash

import android.content.Context
import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.blankj.utilcode.util.SPUtils
import com.velmero.app.R
import com.velmero.app.buyer.BuyerMainActivity
import com.velmero.app.seller.SellerMainActivity
import com.velmero.app.staff.StaffMainActivity
import com.velmero.app.ui.login.LoginActivity
import com.velmero.app.utils.SP_AGREE_KEY
import com.dalsazo.core.activity.WebViewActivity
import com.dalsazo.core.base.BaseActivity
import com.dalsazo.entity.net.res.UserType
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView

class SplashActivity : BaseActivity() {

    private val mSplashViewModel: SplashViewModel by viewModels()

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun useMyActionBar(): Boolean = false

    override fun initView() {
        // True skips the dialog and goes straight to login.
        mSplashViewModel.getAgreeValue().observe(this, Observer {
            if(it) {
                startLogin()
            } else {
                showAgreeDialog()
            }
        })

        // finish() runs on every emission, including a null one, so the splash closes after each
        // login result.
        mSplashViewModel.getLoginResult().observe(this, Observer {
            it?.let {
                when(it) {
                    UserType.UNKNOWN -> startActivity(Intent(this, LoginActivity::class.java))
                    UserType.FLORIST -> startActivity(Intent(this, SellerMainActivity::class.java))
                    UserType.BUYER -> startActivity(Intent(this, BuyerMainActivity::class.java))
                    // Both staff types share StaffMainActivity, while UNKNOWN falls back to
                    // LoginActivity.
                    UserType.STAFF_OF_FLORIST, UserType.STAFF_OF_PLATFORM -> startActivity(Intent(this, StaffMainActivity::class.java))
                }
            }
            finish()
        })

        mSplashViewModel.checkAuth()
    }

    private fun showAgreeDialog() {
        XPopup.Builder(getContext())
            .asCustom(AgreeDialogView(this))
            .show()
    }

    /**
     * Besides calling login right away, a tap anywhere on cl_content calls login again, and this
     * can repeat while the splash is visible.
     */
    internal fun startLogin() {
        findViewById<FrameLayout>(R.id.cl_content).setOnClickListener {
            mSplashViewModel.login()
        }

        mSplashViewModel.login()
    }

    /**
     * The body is empty and super is not called, so back presses are ignored and the splash stays
     * until a login result or the dialog closes it.
     */
    override fun onBackPressed() {

    }

    inner class AgreeDialogView(context: Context) : BasePopupView(context) {

        override fun onCreate() {
            super.onCreate()
            // These two flags mean the dialog can only be closed through its two buttons.
            popupInfo.isDismissOnTouchOutside = false
            popupInfo.isDismissOnBackPressed = false
        }

        override fun initPopupContent() {
            super.initPopupContent()

            val tvTitle = findViewById<TextView>(com.velmero.app.R.id.tv_title)
            tvTitle.setText("服务协议和隐私政策")
            val tvContent = findViewById<TextView>(R.id.tv_content)
            // This is the opening text; the two link spans and the closing sentence are appended
            // after it in order.
            tvContent.setText("请你务必审慎阅读、充分理解\"服务协议\"和\"隐私政策\"各条款，包括但不限于：为了向你提供花卉信息、内容分享等服务，我们需要收集你的设备信息、操作日志等个人信息，\n你可阅读")
            val userAgreementSpan: SpannableString = SpannableString("《服务协议》")
            // The span runs from 0 to the full length, so the whole bracketed title is clickable
            // and opens its page in WebViewActivity.
            userAgreementSpan.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebViewActivity.actionStart(context, "https://www.app-host.example/manual/user-agreement.html?from=singlemessage")
                }
            }, 0, userAgreementSpan.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            tvContent.append(userAgreementSpan)
            tvContent.append("和")
            val privacyPolicySpan: SpannableString = SpannableString("《隐私政策》")
            privacyPolicySpan.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebViewActivity.actionStart(context, "https://www.app-host.example/manual/privacy-policy.html?from=singlemessage")
                }
            }, 0, privacyPolicySpan.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            tvContent.append(privacyPolicySpan)
            tvContent.append("了解详细信息。如果你同意，请点击\"同意\"并开始接受我们的服务")
            // Without LinkMovementMethod, the ClickableSpans would not react to taps.
            tvContent.movementMethod = LinkMovementMethod.getInstance()

            val tvCancel = findViewById<TextView>(R.id.tv_cancel)
            tvCancel.setText("暂不使用")
            tvCancel.setOnClickListener({
                dismiss()
                // Declining stores nothing and only closes the splash.
                this@SplashActivity.finish()
            })

            val tvSure = findViewById<TextView>(R.id.tv_confirm)
            tvSure.setText("同意")
            tvSure.setOnClickListener({
                // Consent is saved first, then the dialog closes and the same startLogin path runs
                // as when the flag was already true.
                SPUtils.getInstance().put(SP_AGREE_KEY, true)
                dismiss()
                this@SplashActivity.startLogin()
            })
        }

        override fun getPopupLayoutId(): Int {
            return R.layout.agree_dialog;
        }
    }
}
