/*
 * Shows the seller's category application records in a pull-to-refresh list and pops up a dialog
 * with the result of a tapped record. `initView` wires the list and empty view, observes the view
 * model's tip and list LiveData, then starts the first load. Each load path calls
 * `getApplyCategoryList`, and the list observer closes the loading indicator and refresh
 * animation.
 */
package com.velmero.app.seller.goods.record

import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.velmero.app.R
import com.velmero.app.seller.goods.record.adapter.ApplyRecordAdapter
import com.velmero.app.utils.getApplyCategoryStatusName
import com.dalsazo.core.base.BaseActivity
import com.dalsazo.entity.net.res.ApplyCategoryRes
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import kotlinx.android.synthetic.main.activity_apply_category_record.*

class ApplyRecordActivity : BaseActivity(), OnItemClickListener {

    override fun initView() {
        mActionbar?.setCenterText("申请记录")
        // Load-more is off because one call returns the whole list, so only pull-down refresh is
        // offered.
        refresh_layout.setEnableLoadMore(false)
        refresh_layout.setOnRefreshListener {
            mApplyRecordViewModel.getApplyCategoryList()
        }
        rcv_record_list.layoutManager = LinearLayoutManager(mContext)
        val recordAdapter = ApplyRecordAdapter(mContext)
        recordAdapter.setOnItemClickListener(this)
        rcv_record_list.adapter = recordAdapter
        recordAdapter.setEmptyView(R.layout.layout_empty)
        // Tapping the empty view reloads the list
        recordAdapter.emptyLayout?.setOnClickListener {
            showLoading()
            mApplyRecordViewModel.getApplyCategoryList()
        }
        // Error messages from the view model arrive here and are shown through `onTip`.
        mApplyRecordViewModel.tipValue.observe(this, Observer {
            onTip(it)
        })
        // This also fires on failure, because the view model posts null then, so the loading
        // indicator is never left open.
        mApplyRecordViewModel.applyCategoryListValue.observe(this, Observer {
            dismissLoading()
            refresh_layout.finishRefresh()
            recordAdapter.setList(it)
        })
        showLoading()
        mApplyRecordViewModel.getApplyCategoryList()
    }

    override fun getLayoutId(): Int  = R.layout.activity_apply_category_record

    // Created lazily on first access and scoped to this activity by the `viewModels()` delegate.
    private val mApplyRecordViewModel: ApplyRecordViewModel by viewModels()

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The cast holds only while the adapter's data are `ApplyCategoryRes` items.
        val item = adapter.data[position] as ApplyCategoryRes
        // Only the first category and its first child are shown: for categories [A with children
        // [B, C], D] the text is "A:B". An empty or null `cate_ids` leaves it as "".
        var childName: String? = ""
        if (!item.cate_ids.isNullOrEmpty()) {
            var curName = item.cate_ids[0].name
            if (!item.cate_ids[0].childList.isNullOrEmpty()) {
                curName += ":" + item.cate_ids[0].childList!![0].name
            }
            childName = curName
        }
        //弹窗显示申请结果
        XPopup.Builder(getContext()).asConfirm(
            item.status.getApplyCategoryStatusName(),
            childName,
            "",
            "确定",
            OnConfirmListener {  },
            null,
            true
        ).show()
    }
}
