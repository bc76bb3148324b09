/*
 * Connects a RecyclerView to HandledViewModel. initView sets up the adapter and registers the
 * observer before asking for data, so the list that the view model posts always reaches the
 * adapter.
 */
package com.velmero.app.staff.customer.handle

import android.content.Intent
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.velmero.app.R
import com.velmero.app.staff.customer.refund.RefundActivity
import com.velmero.app.staff.query.CabinetQueryActivity
import com.dalsazo.core.base.BaseFragment
import com.dalsazo.entity.net.res.CabinetQueryRes

/**
 * Lists what HandledViewModel holds; a row's refund button opens the customer refund screen.
 */
class HandledCustomerFragment : BaseFragment(), OnItemChildClickListener {

    private val mHandledViewModel: HandledViewModel by viewModels()

    override fun getLayoutId(): Int {
        return R.layout.fragment_handled_customer
    }

    override fun initView() {
        val rcvHandled = requireView().findViewById<RecyclerView>(R.id.rcv_handled_list)
        rcvHandled.layoutManager = LinearLayoutManager(mContext)
        val adapter = CabinetQueryActivity.CabinetNumAdapter()
        adapter.setOnItemChildClickListener(this)
        rcvHandled.adapter = adapter
        // The observer is bound to the fragment's own lifecycle. Each emission replaces the whole
        // adapter data with a mutable copy and redraws every row.
        mHandledViewModel.queryDataValue.observe(this, Observer {
            adapter.data = it.toMutableList()
            adapter.notifyDataSetChanged()
        })
        mHandledViewModel.queryData("")
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The item is cast to CabinetQueryRes. This holds because the adapter's data is only set
        // from the view model's List of CabinetQueryRes.
        if (view.id == R.id.tv_refund) {
            val intent = Intent(mContext, RefundActivity::class.java)
            intent.putExtra(RefundActivity.INTENT_KEY_BEAN, adapter.data[position] as CabinetQueryRes)
            startActivity(intent)
        }
    }
}
