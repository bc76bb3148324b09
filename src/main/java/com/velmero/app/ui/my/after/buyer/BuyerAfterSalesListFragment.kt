/*
 * Shows one status tab of after-sales records as a paged list with pull-to-refresh and load-more.
 * From each row the user can open the order, open the record, or cancel it. initView wires up the
 * refresh layout, the adapter and three LiveData observers, then sends the first request. Paging
 * state lives in mCurrentStartNum and mNeedClearData: refresh resets the offset and marks a
 * replace, load-more sends the current offset, and the list observer replaces or appends, then
 * sets the offset to the item count.
 */
package com.velmero.app.ui.my.after.buyer

import android.content.Intent
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.velmero.app.R
import com.velmero.app.ui.my.after.adapter.BuyerAfterSalesAdapter
import com.velmero.app.ui.my.after.ope.AfterSalesOpeActivity
import com.velmero.app.ui.my.order.OrderDetailsActivity
import com.dalsazo.core.base.BaseFragment
import com.dalsazo.entity.net.req.CommonIdReq
import com.dalsazo.entity.net.res.AfterSalesRes
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

/**
 * 售后列表
 * */
class BuyerAfterSalesListFragment : BaseFragment(), OnItemChildClickListener {
    companion object {
        const val INTENT_KEY = "status_key"
    }

    private var mCurrentStartNum = 0
    private var mNeedClearData = false
    /**
     * Request fields are reused for every call. "status" is set once; "start" is overwritten
     * before refresh and load-more, but the first load leaves it absent and the empty-view retry
     * sends whatever value it last held.
     */
    private val mGetOrderReq = HashMap<String, String>()
    override fun getLayoutId(): Int {
        return R.layout.fragment_after_sales_list
    }

    private val mAfterSalesListViewModel:BuyerAfterSalesListViewModel by viewModels()
    private var mStatus = 1000
    override fun initView() {
        // Bundle.getInt returns 0 for a missing key, so 1000 only results when arguments itself is
        // null.
        mStatus = arguments?.getInt(INTENT_KEY) ?: 1000
        // 1000 表示不按状态筛选
        if (mStatus != 1000) mGetOrderReq["status"] = mStatus.toString()
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener(object :
            OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Offset 0 plus the clear flag makes the next list response replace the adapter
                // data instead of appending to it.
                mCurrentStartNum = 0
                mNeedClearData = true
                mGetOrderReq["start"] = mCurrentStartNum.toString()
                mAfterSalesListViewModel.getAfterSalesList(mGetOrderReq)
            }
        })
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener(object :
            OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mGetOrderReq["start"] = mCurrentStartNum.toString()
                mAfterSalesListViewModel.getAfterSalesList(mGetOrderReq)
            }
        })
        val rcvList = requireView().findViewById<RecyclerView>(R.id.rcv_after_sales_list)
        rcvList.layoutManager = LinearLayoutManager(mContext)
        val adapter = BuyerAfterSalesAdapter(mContext!!)
        adapter.setOnItemChildClickListener(this)
        rcvList.adapter = adapter
        adapter.setEmptyView(R.layout.layout_empty)
        // This retry does not set mNeedClearData, so its results are appended to the list that is
        // currently shown.
        adapter.emptyLayout?.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                showLoading()
                mAfterSalesListViewModel.getAfterSalesList(mGetOrderReq)
            }
        })

        mAfterSalesListViewModel.tipValue.observe(this,object :Observer<String>{
            override fun onChanged(t: String) {
                onTip(t)
            }
        })
        mAfterSalesListViewModel.afterSalesResultValue.observe(this,object :Observer<List<AfterSalesRes>?>{
            override fun onChanged(t: List<AfterSalesRes>?) {
                dismissLoading()
                // Both finish calls run on every response because the observer cannot tell whether
                // a refresh or a load-more triggered it.
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
                // On replace, a null or empty result clears the list; on append, such results are
                // ignored. Example: with 20 rows shown, a load-more returning 10 appends them and
                // the offset becomes 30.
                if (mNeedClearData) adapter.setList(t) else {
                    if (!t.isNullOrEmpty()) {
                        adapter.addData(t)
                    }
                }
                mCurrentStartNum = adapter.data.size
                mNeedClearData = false
            }
        })

        mAfterSalesListViewModel.cancelAfterSalesResultValue.observe(this,object :Observer<Long?>{
            override fun onChanged(t: Long?) {
                dismissLoading()
                // Only a positive id removes a row, and only the first row with that id; other
                // values leave the list unchanged.
                if (t!!>0L){
                    // 取消成功
                    val res = adapter.data.firstOrNull { it.id == t }
                    if (res != null) adapter.remove(res)
                }
            }
        })
        showLoading()
        mAfterSalesListViewModel.getAfterSalesList(mGetOrderReq)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The cast holds because this fragment registers itself only on its
        // BuyerAfterSalesAdapter.
        val item = adapter.data[position] as AfterSalesRes
        when (view.id) {
            R.id.tv_order_details -> {
                // 订单详情
                val intent = Intent(context,OrderDetailsActivity::class.java)
                intent.putExtra("order_id_key",item.order_id)
                startActivity(intent)
            }
            R.id.tv_ope_right -> {
                // 售后详情
                val intent = Intent(context,AfterSalesOpeActivity::class.java)
                // The details screen receives item_id, while the cancel request below sends id.
                intent.putExtra("after_sales_id_key",item.item_id)
                startActivity(intent)
            }
            R.id.tv_ope_left -> {
                // 取消售后
                XPopup.Builder(getContext())
                    .asConfirm("取消售后", "您确定取消售后吗?","取消","取消售后", object : OnConfirmListener {
                        // Cancelling starts only after confirmation; its result arrives through
                        // cancelAfterSalesResultValue, which removes the row.
                        override fun onConfirm() {
                            showLoading()
                            mAfterSalesListViewModel.cancelAfterSales(CommonIdReq(item.id))
                        }
                    }, null,false)
                    .show()

            }
        }
    }
}
