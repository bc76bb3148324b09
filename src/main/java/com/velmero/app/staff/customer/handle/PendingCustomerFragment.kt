/*
 * Shows pending after-sales orders with a count label, a refresh layout and a handle button on
 * each row. initView wires the listeners and the adapter, observes PendingViewModel, shows a
 * loading indicator and then requests the data. The observer hides the indicator and, when the
 * list is non-empty, updates the count and the rows. A tap on a row's handle view starts the
 * refund screen with a record built around that row's order.
 */
package com.velmero.app.staff.customer.handle

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velmero.app.R
import com.velmero.app.staff.customer.refund.RefundActivity
import com.dalsazo.core.base.BaseFragment
import com.dalsazo.core.utils.DDLog
import com.dalsazo.entity.net.res.CabinetQueryRes
import com.dalsazo.entity.net.res.Order
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

class PendingCustomerFragment : BaseFragment(), OnRefreshListener, OnLoadMoreListener, OnItemChildClickListener,
    View.OnClickListener {

    /**
     * The view model is scoped to this fragment, so each instance has its own list, and that list
     * survives configuration changes.
     */
    private val mPendingViewModel: PendingViewModel by viewModels()

    override fun initView() {
        requireView().findViewById<TextView>(R.id.tv_search).setOnClickListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener(this)
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener(this)
        requireView().findViewById<RecyclerView>(R.id.rcv_pending_list).layoutManager = LinearLayoutManager(mContext)
        val adapter = PendingCustomerAdapter()
        adapter.setOnItemChildClickListener(this@PendingCustomerFragment)
        requireView().findViewById<RecyclerView>(R.id.rcv_pending_list).adapter = adapter
        // Loading is dismissed on every emission. A null or empty list leaves the count label and
        // the rows as they were.
        mPendingViewModel.queryDataValue.observe(this, Observer {
            dismissLoading()
            if (!it.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.tv_pending_count).text = it.size.toString()
                adapter.data = it.toMutableList()
                adapter.notifyDataSetChanged()
            }
        })
        // Loading is shown only after the observer is registered, so the first emission can
        // dismiss it.
        showLoading()
        mPendingViewModel.queryData("")
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_pending_customer
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {

    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {}

    override fun onClick(v: View?) {}

    // The handle button opens the customer refund screen with what the row shows.
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The adapter registers only the handle view as a child click view, so every call here
        // comes from that view. The row item is an Order, and it becomes the only element in the
        // new record's order list. That record's last constructor argument is null.
        val intent = Intent(mContext, RefundActivity::class.java)
        intent.putExtra("cabinet_num", "67")
        intent.putExtra(RefundActivity.INTENT_KEY_BEAN, CabinetQueryRes("2020/02/02 02:02:02", "20982349402",
            "231289", "杭州", listOf(adapter.data[position] as Order), true, null))
        startActivity(intent)
    }

    /**
     * Registering the handle view in init makes the adapter send its taps to the item-child
     * listener that initView sets.
     */
    class PendingCustomerAdapter :
        BaseQuickAdapter<Order, BaseViewHolder>(R.layout.pending_customer_item) {
        init {
            addChildClickViewIds(R.id.tv_customer_solution_handle)
        }

        /**
         * Every row is filled with the same fixed texts. The item is used only in the log line.
         */
        override fun convert(helper: BaseViewHolder, item: Order) {
            DDLog.e("RefundAdapter -->>convert create_time:$item")
            helper.setText(R.id.tv_cabinet_num, "67")
                .setText(R.id.tv_time, "2020/02/02 02:02:02")
                .setText(R.id.tv_order_info, "订单号：20982349402 买家：231289")
                .setText(R.id.tv_src_location, "杭州")
                .setText(R.id.tv_count_tip, "共2种6扎")
                .setText(R.id.tv_business_num, "0.00")
                .setText(R.id.tv_single_note_num, "56.00")
                .setText(R.id.tv_customer_details, "xxx")
                .setText(R.id.tv_customer_solution, "item.count")
        }
    }
}
