/*
 * Fragment counterpart of the activity base, offering the same loading, toast and empty/error
 * placeholder behaviour inside the fragment's own view. onCreate stores the host activity as the
 * context and builds the dialog. onCreateView inflates fragment_base and places the subclass
 * layout in its fl_content, and onViewCreated then calls initView. Placeholder lookups go through
 * mRootView.
 */
package com.dalsazo.core.base

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.ToastUtils
import com.dalsazo.core.R
import com.dalsazo.core.widget.dialog.LoadingDialog

abstract class BaseFragment: Fragment(), IBaseView {

    var mContext: Context? = null
        protected set
    private var mEmptyView: ViewStub? = null
    private var mLoadingDialog: LoadingDialog? = null
    private var mRootView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getContext is overridden to return this value, so it is null until onCreate has run.
        mContext = activity

        // The dialog is built once per fragment instance, not once per view.
        mLoadingDialog = LoadingDialog(mContext)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment machinery adds the returned view to container
        // itself.
        mRootView = inflater.inflate(R.layout.fragment_base, container, false)
        // A new view has a new stub: the one looked up for an earlier view is dropped.
        mEmptyView = null
        var flContent = mRootView?.findViewById<View>(R.id.fl_content) as ViewGroup
        flContent.addView(layoutInflater.inflate(getLayoutId(), null))
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Called after onCreateView returned, so mRootView and the subclass layout are in place.
        initView()
    }

    protected abstract fun getLayoutId(): Int

    protected abstract fun initView()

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

    override fun getContext(): Context? {
        return mContext
    }

    protected open fun showEmptyView() {
        showEmptyOrErrorView(getString(R.string.str_no_data), R.mipmap.bg_no_data)
    }

    protected open fun showErrorView() {
        showEmptyOrErrorView(getString(R.string.str_error_data), R.mipmap.no_net_tip)
    }

    protected open fun showEmptyOrErrorView(str: String, ivId: Int) {
        // The stub is cached per view; the first VISIBLE inflates it, which makes iv_empty,
        // tv_empty and ll_empty findable.
        if (mEmptyView == null) {
            mEmptyView = mRootView?.findViewById(R.id.vs_empty)
        }
        mEmptyView?.visibility = View.VISIBLE
        mRootView?.findViewById<View>(R.id.iv_empty)?.setBackgroundResource(ivId)
        (mRootView?.findViewById<View>(R.id.tv_empty) as TextView).text = str
        mRootView?.findViewById<View>(R.id.ll_empty)?.setOnClickListener {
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

    protected open fun getAppViewModelProvider(): ViewModelProvider {
        // Needs an attached host: requireActivity throws otherwise, and the cast expects the
        // application class to be App.
        return (activity?.applicationContext as App).getAppViewModelProvider(requireActivity())
    }
}
