/*
 * Shows one cabinet order's refund screen and asks RefundViewModel for refund data when the refund
 * button is pressed. initView reads the cabinet number and a parcelable CabinetQueryRes from the
 * intent, and finishes the activity early if the parcelable is missing. It then fills the header
 * text views and lists the order's products in a RecyclerView. A tap on the refund button shows a
 * loading indicator and starts a query. Any value the ViewModel posts later only dismisses that
 * indicator.
 */
package com.velmero.app.staff.refund

import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velmero.app.R
import com.dalsazo.core.base.BaseActivity
import com.dalsazo.core.utils.DDLog
import com.dalsazo.entity.net.res.CabinetQueryRes
import com.dalsazo.entity.net.res.Order

class RefundActivity : BaseActivity(), OnItemChildClickListener,
    View.OnClickListener {

    // 订单号类
    private var mCabinetQueryRes: CabinetQueryRes? = null

    // 查询类
    private val mRefundViewModel: RefundViewModel by viewModels()

    // 柜子号
    private var mCabinetNum: String = ""

    companion object {
        /**
         * Holds the same key that initView reads the CabinetQueryRes extra under.
         */
        const val INTENT_KEY_BEAN = "key_bean"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_refund
    }

    override fun initView() {

        // Only a non-empty extra replaces the default, so a missing or empty value leaves the
        // header showing an empty cabinet number.
        intent?.getStringExtra("cabinet_num")?.apply {
            if (!isNullOrEmpty()) {
                mCabinetNum = this
            }
        }

        // 获取取货类
        mCabinetQueryRes =
            intent?.getParcelableExtra<CabinetQueryRes>("key_bean") ?: return finish()

        // 初始界面
        mActionbar?.apply {
            setCenterText("退款")
        }
        findViewById<TextView>(R.id.tv_cabinet_num).text = "货柜号：$mCabinetNum"
        var orderInfo = ""
        // The receiver is already non-null here because the intent read above returned through
        // finish() on null, so the order number and buyer are always appended.
        mCabinetQueryRes?.apply {
            orderInfo += "订单号:${orderNum} 买家:${buyerName}"
        }

        findViewById<TextView>(R.id.tv_order_num).text = orderInfo
        findViewById<TextView>(R.id.tv_src_location).text =
            mCabinetQueryRes?.srcLocation

        // 定义列表
        val orderRcvAdapter: RefundAdapter
        val orderRcv = findViewById<RecyclerView>(R.id.rcv_order_list)
        orderRcv.layoutManager = LinearLayoutManager(
            mContext
        )

        orderRcvAdapter = RefundAdapter()

        if (mCabinetQueryRes != null) {
            orderRcvAdapter.data.addAll(mCabinetQueryRes?.productList!!)
        }

        // 显示界面
        orderRcvAdapter.setOnItemChildClickListener(this)
        orderRcv.adapter = orderRcvAdapter

        findViewById<TextView>(R.id.tv_refund_click).setOnClickListener(this)

        // The posted list is ignored, and each emission only closes the loading shown in onClick.
        mRefundViewModel.queryDataValue.observe(this, { data ->
            dismissLoading()
        })
    }

    override fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        DDLog.e("CabinetQueryActivity -->>onItemChildClick view:$view")
        when (view.id) {
            else -> {

            }
        }
    }

    class RefundAdapter : BaseQuickAdapter<Order, BaseViewHolder>(
        R.layout.refund_item
    ) {
        /**
         * Binds each Order's fields to the row's text views, and count is shown in two of them.
         */
        override fun convert(helper: BaseViewHolder, item: Order) {
            DDLog.e("RefundAdapter -->>convert create_time:$item")
            helper.setText(R.id.tv_flower_name, item.name)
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

    /**
     * Only the refund text view is registered with this listener, so every click starts a new
     * query with its own loading indicator.
     */
    override fun onClick(v: View?) {
        showLoading()
        mRefundViewModel.queryData(mCabinetNum)
    }
}
