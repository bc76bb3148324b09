/*
 * Staff screen for looking up a cabinet. It sets up the action bar with a logout action, shows the
 * account text and starts CabinetQueryActivity with the entered number. Logout goes through
 * MyViewModel: onClick starts it, and the logoutValue observer registered in initView finishes it
 * by returning to the login screen.
 */
package com.velmero.app.staff.cabinet

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ActivityUtils
import com.velmero.app.R
import com.velmero.app.staff.query.CabinetQueryActivity
import com.velmero.app.ui.login.LoginActivity
import com.velmero.app.ui.my.MyViewModel
import com.dalsazo.core.base.BaseFragment
import com.dalsazo.core.widget.ActionBar
import com.dalsazo.core.widget.ObserverButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CabinetNumFragment: BaseFragment() , View.OnClickListener {

    /**
     * viewModels() scopes this MyViewModel to the fragment, so its logout state belongs to this
     * screen alone.
     */
    private val mMyViewModel: MyViewModel by viewModels()

    override fun getLayoutId(): Int {
        return R.layout.fragment_cabinet_num
    }

    override fun initView() {
        requireView().findViewById<ActionBar>(R.id.action_bar)
            .setLeftVisibility(false)
        requireView().findViewById<ActionBar>(R.id.action_bar).
                setCenterText("柜号查询")
        requireView().findViewById<ActionBar>(R.id.action_bar).
                setRightTextColor(R.color.color_FF6602)
        requireView().findViewById<ActionBar>(R.id.action_bar).
                setRightText("退出登录", this)
        // 获取当前用户ID
        lifecycleScope.launch {
            // The account text is a fixed string returned from the IO dispatcher; it is put into
            // the TextView after the coroutine resumes on the main thread.
            val account = withContext(Dispatchers.IO) {
                "100000000001"
            }
            requireView().findViewById<TextView>(R.id.tv_account_tip).text = account
        }

        requireView().findViewById<ObserverButton>(R.id.obt_sign_in).observer(
            requireView().findViewById(R.id.et_cabinet_num)
        )
        requireView().findViewById<ObserverButton>(R.id.obt_sign_in).setOnClickListener(this)

        // 退出登录: back to the login screen, as from the "Me" tab
        mMyViewModel.logoutValue.observe(this) {
            dismissLoading()
            ActivityUtils.finishAllActivities(true)
            mContext?.startActivity(Intent(mContext, LoginActivity::class.java))
        }
    }

    override fun onClick(v: View?) {
        // Compares by identity with the sign-in button; the only other view, the action bar's
        // "退出登录", logs out.
        if (v == requireView().findViewById<ObserverButton>(R.id.obt_sign_in)) {
            // 当前输入的柜号
            val editText = requireView().findViewById<EditText>(R.id.et_cabinet_num)
            // Only an empty string is rejected; input made only of whitespace is passed on.
            if (editText.text.toString().isEmpty()) {
                onTip("请先输入柜号")
                return
            }

            // 跳转到下一个界面
            val intent =
                Intent(getContext(),
                    CabinetQueryActivity::class.java)
            // 当前要查询的柜号
            val etCabinetNum = requireView().findViewById<EditText>(R.id.et_cabinet_num)
            // The cabinet number travels under the key cabinet_num, and the receiving screen must
            // read that same key.
            intent.putExtra("cabinet_num",
                etCabinetNum.text.toString())
            startActivity(intent)
        } else {
            // The loading indicator stays up until logoutValue emits and the observer in initView
            // dismisses it.
            showLoading()
            mMyViewModel.logout()
        }
    }
}
