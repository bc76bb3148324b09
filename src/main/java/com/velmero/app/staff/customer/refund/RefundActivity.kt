/*
 * Shows a refund screen for one cabinet order. initView reads the cabinet number and a parcelable
 * CabinetQueryRes from the intent, fills the header texts and lists the record's products through
 * RefundAdapter. Tapping the refund button shows a loading indicator and asks RefundViewModel to
 * query by cabinet number. The observer on queryDataValue hides the indicator once any value
 * arrives. Without the parcelable the screen closes at once.
 */
package com.velmero.app.staff.customer.refund

import android.view.View
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velmero.app.R
import com.velmero.app.staff.refund.RefundViewModel
import com.dalsazo.core.base.BaseActivity
import com.dalsazo.core.utils.DDLog
import com.dalsazo.entity.net.res.CabinetQueryRes
import com.dalsazo.entity.net.res.Order
import kotlinx.android.synthetic.main.activity_customer_refund.*

class RefundActivity : BaseActivity(), OnItemChildClickListener, View.OnClickListener {
    companion object{
        const val INTENT_KEY_BEAN = "key_bean"
    }
    private var mCabinetQueryRes: CabinetQueryRes? = null
    private val mRefundViewModel by viewModels<RefundViewModel>()
    private var mCabinetNum = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_customer_refund
    }

    override fun initView() {
        // The extra is taken only when present and non-empty; otherwise mCabinetNum keeps its
        // blank default.
        intent?.getStringExtra("cabinet_num")?.let {
            if (it.isNotEmpty()) {
                mCabinetNum = it
            }
        }
        mCabinetQueryRes = intent?.getParcelableExtra(INTENT_KEY_BEAN)
        // The return skips the rest of setup, since the header and list below read this record.
        if (mCabinetQueryRes == null) {
            finish()
            return
        }
        mActionbar?.setCenterText("退款")
        tv_cabinet_num.text = "货柜号：$mCabinetNum"
        tv_order_num.text = "订单号:${mCabinetQueryRes?.orderNum} 买家:${mCabinetQueryRes?.buyerName}"
        tv_src_location.text = mCabinetQueryRes?.srcLocation

        rcv_order_list.layoutManager = LinearLayoutManager(mContext)
        val orderAdapter = RefundAdapter()
        if (mCabinetQueryRes != null) {
            // The null check guards only the record; productList itself must be non-null or !!
            // throws.
            orderAdapter.data.addAll(mCabinetQueryRes?.productList!!)
        }
        orderAdapter.setOnItemChildClickListener(this)
        rcv_order_list.adapter = orderAdapter
        tv_refund_click.setOnClickListener(this)
        // Any posted value, an empty list included, only ends the loading state started in
        // onClick; the data itself is not displayed.
        mRefundViewModel.queryDataValue.observe(this, Observer {
            dismissLoading()
        })
    }


    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        DDLog.e("CabinetQueryActivity -->>onItemChildClick view:$view")
        when (view.id) {
        }
    }


    override fun onClick(v: View?) {
        showLoading()
        // Each tap starts a new query, so repeated taps can run several at once, each posting its
        // own value.
        mRefundViewModel.queryData(mCabinetNum)
    }


    // Binds each Order to one refund_item row; count fills both tv_single_note and tv_num.
    class RefundAdapter : BaseQuickAdapter<Order, BaseViewHolder>(R.layout.refund_item) {
        override fun convert(helper: BaseViewHolder, item: Order) {
            DDLog.e("RefundAdapter -->>convert create_time:$item")
            helper
                .setText(R.id.tv_flower_name, item.name)
                .setText(R.id.tv_flower_price, item.price)
                .setText(R.id.tv_flower_color, item.color)
                .setText(R.id.tv_flower_grade, item.grade)
                .setText(R.id.tv_flower_specs, item.specs)
                .setText(R.id.tv_flower_mature, item.mature)
                .setText(R.id.tv_flower_branch_len, item.branchLen)
                .setText(R.id.tv_single_note, item.count)
                .setText(R.id.tv_num, item.count)
        }

    }
}
