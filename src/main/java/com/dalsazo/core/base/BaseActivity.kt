/*
 * Base screen that builds the window layout, a loading dialog, an empty/error placeholder and the
 * status bar style, then hands the subclass its layout and an initView hook. onCreate wraps the
 * layout returned by getLayoutId in activity_base under the custom action bar, unless
 * useMyActionBar is overridden to return false. It configures the status bar through ImmersionBar,
 * creates the loading dialog and hides the framework action bar. initView runs later, once the
 * window is attached. The IBaseView callbacks map to the dialog, a toast, or the placeholder stub,
 * and permission results that contain a denial open the app's system settings page.
 */
package com.dalsazo.core.base

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.ToastUtils
import com.gyf.immersionbar.ImmersionBar
import com.dalsazo.core.R
import com.dalsazo.core.utils.DDLog
import com.dalsazo.core.widget.ActionBar
import com.dalsazo.core.widget.dialog.LoadingDialog
import java.util.Arrays

abstract class BaseActivity: FragmentActivity(), IBaseView {

    /**
     * Set to this in onCreate; it can't be read earlier because it is lateinit.
     */
    lateinit var mContext: Context
        protected set
    private var mEmptyView: ViewStub? = null
    protected var mImmersionBar: ImmersionBar? = null
    private var mViewLine: View? = null
    protected var mActionbar: ActionBar? = null
    private var mLoadingDialog: LoadingDialog? = null

    fun getMyActionBarInstance(): ActionBar? {
        return mActionbar;
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mContext = this

        // Pan mode shifts the window to keep the focused field visible instead of resizing the
        // layout.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        // When useMyActionBar is true (the default), the subclass layout goes under the custom
        // action bar inside activity_base. Otherwise it fills the window and mActionbar and
        // mViewLine stay null.
        if (useMyActionBar()) {
            setContentView(R.layout.activity_base)

            mActionbar = findViewById(R.id.actionbar)
            mViewLine = findViewById(R.id.view_line)

            val flContent: ViewGroup = findViewById(R.id.fl_content)
            // Inflating with a null parent drops the layout_ attributes of the subclass layout's
            // root view.
            flContent.addView(layoutInflater.inflate(getLayoutId(), null))
        } else {
            setContentView(getLayoutId())
        }

        // Subclasses can override initImmersionBar; passing 0 keeps ImmersionBar's default status
        // bar colour.
        initImmersionBar(R.color.color_181818)

        // One dialog per activity; cancelable, so Back dismisses it.
        mLoadingDialog = LoadingDialog(mContext)
        mLoadingDialog?.setCancelable(true)

        actionBar?.hide() //隐藏自带的actionbar,统一使用自定义
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Runs after onCreate, so the views set up there can already be found.
        initView()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        DDLog.e("permissions:" + Arrays.toString(permissions) + " grantResults:" + Arrays.toString( grantResults));
        //用户拒绝权限,直接跳转android设置界面
        if (!requestPermissionsResult(grantResults)) {
            val localIntent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
            localIntent.data = Uri.parse("package:" + packageName)
            localIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(localIntent)
        }
    }

    protected abstract fun getLayoutId(): Int

    protected abstract fun initView();

    protected open fun useMyActionBar(): Boolean {
        return true
    }

    /**
     * Calling this again while the dialog is shown does nothing.
     */
    override fun showLoading() {
        mLoadingDialog?.let {
            if (!it.isShowing) {
                it.show()
            }
        }
    }

    override fun showLoading(msg:String) {
        mLoadingDialog?.let {
            if (!it.isShowing) {
                // An empty msg leaves whatever title the dialog already has.
                if (!TextUtils.isEmpty(msg)) {
                    it.setTitleText(msg)
                }
                it.show()
            }
        }
    }

    override fun dismissLoading() {
        mLoadingDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    override fun onEmpty() {
        showEmptyView()
    }

    override fun onError(errorMsg: String) {
        showEmptyOrErrorView(errorMsg, R.mipmap.no_net_tip)
    }

    override fun onTip(msg: String) {
        ToastUtils.showShort(msg)
    }

    override fun getContext(): Context {
        return mContext
    }

    protected open fun initImmersionBar(color: Int) {
        mImmersionBar = ImmersionBar.with(this)
        if (color != 0) {
            mImmersionBar?.statusBarColor(color)
        }
        mImmersionBar?.init()
    }

    protected open fun showEmptyView() {
        showEmptyOrErrorView(getString(R.string.str_no_data), R.mipmap.bg_no_data)
    }

    protected open fun showErrorView(str:String) {
        showEmptyOrErrorView(str, R.mipmap.no_net_tip)
    }

    /**
     * The stub is looked up in the window once and cached; the first VISIBLE inflates it, and only
     * after that do iv_empty, tv_empty and ll_empty exist, so those lookups come afterwards. Each
     * call replaces the click listener.
     */
    protected open fun showEmptyOrErrorView(str: String, ivId: Int) {
        if (mEmptyView == null) {
            mEmptyView = findViewById(R.id.vs_empty)
        }
        mEmptyView?.visibility = View.VISIBLE
        findViewById<View>(R.id.iv_empty).setBackgroundResource(ivId)
        (findViewById<View>(R.id.tv_empty) as TextView).text = str
        findViewById<View>(R.id.ll_empty).setOnClickListener {
            onRefreshClick()
        }
    }

    protected open fun hideEmptyView() {
        mEmptyView?.visibility = View.GONE
    }

    /**
     * The base version only hides the placeholder; subclasses override it to reload and call
     * super.
     */
    protected open fun onRefreshClick() {
        hideEmptyView()
    }

    /**
     * Goes through App, so ViewModels come from the process-wide store and are shared with other
     * screens.
     */
    protected open fun getAppViewModelProvider(): ViewModelProvider {
        return (applicationContext as App).getAppViewModelProvider(this)
    }

    /**
     * Returns false on the first denied entry, true when none is denied or the array is empty.
     */
    private fun requestPermissionsResult(grantResults: IntArray): Boolean {
        for (i in grantResults) {
            if (i == PackageManager.PERMISSION_DENIED) {
                return false
            }
        }
        return true
    }
}
