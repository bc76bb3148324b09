/*
 * Shows the signed-in user's profile and wallet balance, and sends each tapped entry to its screen
 * or action. initView routes the listed views' clicks to onClick and registers observers on the
 * fragment's view model and on the app-scoped ShareViewModel. Only after that does it fire the
 * first account and user requests, so every reply finds an observer. The loaded user and account
 * info are kept in fields and passed as extras to the profile, recharge and cash screens. Clearing
 * the cache, logging out and calling support each wait for a confirm dialog, and the overlay shown
 * before the first two is hidden by that request's own observer.
 */
package com.velmero.app.ui.my

import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.fragment.app.viewModels
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.PhoneUtils
import com.bumptech.glide.Glide
import com.velmero.app.R
import com.velmero.app.share.ShareViewModel
import com.velmero.app.ui.login.LoginActivity
import com.velmero.app.ui.my.about.AboutActivity
import com.velmero.app.ui.my.address.AddressListActivity
import com.velmero.app.ui.my.after.buyer.BuyerAfterSalesActivity
import com.velmero.app.ui.my.card.BankCardListActivity
import com.velmero.app.ui.my.center.SellerManagerActivity
import com.velmero.app.ui.my.crash.draw.GetCashActivity
import com.velmero.app.ui.my.crash.recharge.RechargeActivity
import com.velmero.app.ui.my.crash.record.TradingRecordActivity
import com.velmero.app.ui.my.help.HelpActivity
import com.velmero.app.ui.my.order.MyOrdersActivity
import com.velmero.app.ui.my.profile.UserProfileActivity
import com.velmero.app.ui.my.shop.OpenShopActivity
import com.dalsazo.core.activity.WebViewActivity
import com.dalsazo.core.base.BaseFragment
import com.dalsazo.core.utils.DDLog
import com.dalsazo.data.adapter.utils.SignUtils
import com.dalsazo.entity.dao.User
import com.dalsazo.entity.net.res.AccountInfoRes
import com.dalsazo.entity.net.res.UserType
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import kotlinx.android.synthetic.main.fragment_my.*
import java.math.BigDecimal

class MyFragment : BaseFragment(), View.OnClickListener {

    companion object {
        /**
         * Request code for the profile screen; onActivityResult acts on it only together with
         * result code 123.
         */
        const val REQUEST_EDIT_INFO_KEY = 0x105
        /**
         * Shared by both the recharge and the cash-out screen, so a returned result cannot tell
         * which of the two it came from.
         */
        const val REQUEST_GET_CASH_KEY = 0x106
    }

    // Null until the replies arrive; the screens opened with null close themselves.
    private var mAccountInfoRes: AccountInfoRes? = null

    /**
     * 当前用户信息
     */
    private var mUser: User? = null

    /**
     * Scoped to this fragment by viewModels(), unlike ShareViewModel, which comes from the
     * app-wide provider.
     */
    private val mMyViewModel: MyViewModel by viewModels()

    override fun getLayoutId(): Int = R.layout.fragment_my

    override fun initView() {
        actionbar.setLeftVisibility(false)
        actionbar.setCenterText("我的")

        rl_edit_user_info.setOnClickListener(this)

        tv_title.setOnClickListener(this)
        tv_get_crash.setOnClickListener(this)
        cl_charge_details.setOnClickListener(this)

        tv_call.setOnClickListener(this)
        tv_favorite.setOnClickListener(this)
        tv_bank_card.setOnClickListener(this)
        tv_address.setOnClickListener(this)

        tv_order.setOnClickListener(this)
        tv_after_sale.setOnClickListener(this)

        tv_open_store.setOnClickListener(this)
        tv_sale_manager.setOnClickListener(this)
        tv_role.setOnClickListener(this)
        tv_help.setOnClickListener(this)
        tv_about.setOnClickListener(this)
        tv_clean.setOnClickListener(this)
        tv_quit.setOnClickListener(this)

        // This observer alone dismisses the initial loading overlay, so the overlay stays up until
        // user info arrives even if the account reply came first; a null value hides it and keeps
        // the fields as they were.
        mMyViewModel.userInfoValue.observe(this) {
            dismissLoading()
            it?.let { user ->
                this.mUser = user

                // The avatar loads only when both a context and icon_url exist; with no URL the
                // previous image stays, and a failed load shows the default profile drawable.
                mContext?.let { ct ->
                    user.icon_url?.let { icon ->
                        Glide.with(ct)
                            .load(icon)
                            .error(R.mipmap.my_self_item_profile)
                            .into(iv_user_head)
                    }
                }

                tv_user_name.text = user.nick_name
                tv_member.text = "ID:${user.id}"

                // 开通店铺 按钮
                if (user.user_type == UserType.BUYER.userType) {
                    tv_open_store.visibility = View.VISIBLE
                } else {
                    tv_open_store.visibility = View.GONE
                    tv_sale_manager.visibility = View.VISIBLE
                    tv_bit.visibility = View.INVISIBLE
                }

            }
        }

        // 账户信息更新
        mMyViewModel.userAccountInfoValue.observe(this) {
            it?.let { info ->
                this.mAccountInfoRes = info
                // SignUtils.mUid is shared outside this fragment, so each account reply overwrites
                // it with this user's id.
                SignUtils.mUid = info.user_id.toString()
                // The balance is divided by 100 and truncated, not rounded, to two decimals: 12345
                // gives 123.45 and 5 gives 0.05; division by 100 always terminates, so divide
                // without a scale does not throw.
                val result = BigDecimal(info.balance)
                    .divide(BigDecimal(100))
                    .setScale(2, BigDecimal.ROUND_DOWN).toString()
                tv_wallet_value.text = result
            }
        }

        // 清除缓存
        mMyViewModel.clearCacheValue.observe(this) {
            // Only the overlay shown in handleClearCache needs hiding; the emitted value is
            // ignored.
            dismissLoading()
        }

        // 退出登录
        mMyViewModel.logoutValue.observe(this) {
            dismissLoading()
            // Every activity in the stack is finished first, so the login screen started next ends
            // up as the only one.
            ActivityUtils.finishAllActivities(true)
            mContext?.let {
                val intent = Intent(mContext, LoginActivity::class.java)
                it.startActivity(intent)
            }
        }

        // 余额变动后刷新账户信息
        getAppViewModelProvider()[ShareViewModel::class.java]
            .getAccountBalanceValue().observe(this) {
                DDLog.e("MyFragment getAccountBalanceValue it:${it}")
                // Only true refreshes the balance; false is logged and otherwise ignored.
                if (it) {
                    mMyViewModel.getUserAccountInfo()
                }
            }

        // Both requests run on each initView, and the single overlay shown here is hidden by the
        // user info observer, not the account one.
        showLoading()
        mMyViewModel.getUserAccountInfo()
        mMyViewModel.getUserInfo()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 123 reloads the profile; a cancel or any other result keeps the user
        // info already shown.
        if (requestCode == REQUEST_EDIT_INFO_KEY && resultCode == 123) {
            showLoading()
            mMyViewModel.getUserInfo()
        }
    }

    override fun onClick(v: View?) {
        // Branches match the tapped view by reference against the synthetic view properties; a
        // view with no branch does nothing.
        when (v) {
            rl_edit_user_info -> {
                val intent = Intent(mContext, UserProfileActivity::class.java)
                intent.putExtra("INTENT_KEY", mUser)
                // The profile screen gets the loaded user; on return only result 123 triggers a
                // reload.
                startActivityForResult(intent, REQUEST_EDIT_INFO_KEY)
            }
            tv_title -> {
                val intent = Intent(mContext, RechargeActivity::class.java)
                intent.putExtra("INTENT_KEY", mAccountInfoRes)
                // No branch of onActivityResult handles REQUEST_GET_CASH_KEY, so the balance here
                // is refreshed only through accountBalanceValue.
                startActivityForResult(intent, REQUEST_GET_CASH_KEY)
            }
            tv_get_crash -> {
                val intent = Intent(mContext, GetCashActivity::class.java)
                intent.putExtra("INTENT_KEY", mAccountInfoRes)
                startActivityForResult(intent, REQUEST_GET_CASH_KEY)
            }
            cl_charge_details -> {
                startActivity(Intent(mContext, TradingRecordActivity::class.java))
            }
            tv_call -> {
                handleCall()
            }
            tv_favorite -> {
                // Posts 0 to the app-scoped shared value, which postValue allows from any thread;
                // this fragment does not observe it, so the reaction happens wherever it is
                // observed.
                getAppViewModelProvider()[ShareViewModel::class.java]
                    .getGotoMainUIValue().postValue(0)
            }
            tv_bank_card -> {
                startActivity(Intent(mContext, BankCardListActivity::class.java))
            }
            tv_address -> {
                startActivity(Intent(mContext, AddressListActivity::class.java))
            }
            tv_order -> {
                startActivity(Intent(mContext, MyOrdersActivity::class.java))
            }
            tv_after_sale -> {
                startActivity(Intent(mContext, BuyerAfterSalesActivity::class.java))
            }
            tv_open_store -> {
                startActivity(Intent(mContext, OpenShopActivity::class.java))
            }
            tv_sale_manager -> {
                startActivity(Intent(mContext, SellerManagerActivity::class.java))
            }
            tv_role -> {
                // Uses context rather than mContext and opens a fixed page in the in-app web view.
                WebViewActivity.actionStart(context, "https://www.flower-shop.example/manual/trading-rules.html?from=singlemessage")
            }
            tv_help -> {
                startActivity(Intent(mContext, HelpActivity::class.java))
            }
            tv_about -> {
                startActivity(Intent(mContext, AboutActivity::class.java))
            }
            tv_clean -> {
                handleClearCache()
            }
            tv_quit -> {
                showQuitDialog()
            }
        }
    }

    /**
     * 清除缓存
     */
    private fun handleClearCache() {
        // Nothing runs until confirm; cancelling the dialog starts no request and shows no
        // overlay.
        XPopup.Builder(context)
            .asConfirm(
                "清除缓存",
                "这可能会需要一点时间，请耐心等候",
                OnConfirmListener {
                    showLoading()
                    mMyViewModel.clearCache()
                }
            ).show()
    }

    /**
     * 拨打电话
     */
    private fun handleCall() {
        XPopup.Builder(context)
            .asConfirm(
                "客服电话",
                "您将拨打客服电话：13800000000",
                OnConfirmListener {
                    // The system permission request runs only after the user confirms the call
                    // dialog.
                    PermissionUtils.permission(PermissionConstants.PHONE)
                        .callback(object : PermissionUtils.SimpleCallback {
                            override fun onGranted() {
                                // CALL_PHONE is checked again inside onGranted before dialing; if
                                // it is still not granted, the call is skipped without any
                                // message.
                                if (ActivityCompat.checkSelfPermission(mContext!!, "android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED) {
                                    return
                                }
                                PhoneUtils.call("13800000000")
                            }

                            override fun onDenied() {
                                // Denial only shows a tip; nothing asks for the permission again
                                // until the dialog is confirmed anew.
                                onTip("拨打电话权限未开启，请去手机系统设置")
                            }
                        }).request()
                }
            ).show()
    }

    private fun showQuitDialog() {
        XPopup.Builder(context)
            .asConfirm(
                "退出登录",
                "退出后不不会删除任何历史数据，下次登录依然可以使⽤用本账号",
                OnConfirmListener {
                    // The overlay stays until logoutValue emits, and that observer then finishes
                    // all activities and opens login.
                    showLoading()
                    mMyViewModel.logout()
                }
            ).show()
    }

}
