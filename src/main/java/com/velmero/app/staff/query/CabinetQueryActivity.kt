/*
 * Shows the orders held in one cabinet and lets staff start a refund for one of them. initView
 * reads the cabinet number from the launching intent, shows a loading indicator and asks
 * CabinetQueryViewModel to load data. It then observes the view model's LiveData: each list it
 * emits replaces the adapter's contents, updates the order count and hides the loading indicator.
 * CabinetNumAdapter binds each CabinetQueryRes to a row and inflates one sub-view per product.
 * Tapping a row's refund view opens RefundActivity with the same cabinet number and the tapped
 * entry.
 */
package com.velmero.app.staff.query

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velmero.app.R
import com.velmero.app.staff.refund.RefundActivity
import com.dalsazo.core.base.BaseActivity
import com.dalsazo.core.utils.DDLog
import com.dalsazo.entity.net.res.CabinetQueryRes
import com.dalsazo.entity.net.res.Order
import kotlinx.android.synthetic.main.activity_cabinet_query.*

class CabinetQueryActivity : BaseActivity(), OnItemChildClickListener {

    companion object {
        /**
         * Extra key for the cabinet number. initView reads it here, and the same key is used again
         * when the number is forwarded to RefundActivity.
         */
        const val INTENT_KEY = "cabinet_num"
    }

    // Created through viewModels(), so this activity gets one instance, and that instance and its
    // LiveData survive configuration changes.
    private val mCabinetQueryViewModel: CabinetQueryViewModel by viewModels<CabinetQueryViewModel>()

    // Stays empty when the intent has no number or an empty one. That empty string is then shown
    // and passed to the query unchanged.
    private var mCabinetNum = ""

    override fun initView() {
        val num = intent?.getStringExtra(INTENT_KEY)
        if (!num.isNullOrEmpty()) {
            mCabinetNum = num
        }
        mActionbar?.setCenterText("货柜查询")

        tv_cabinet_num.text = mCabinetNum
        rcv_order_list.layoutManager = LinearLayoutManager(mContext)
        val orderListAdapter = CabinetNumAdapter()
        orderListAdapter.setOnItemChildClickListener(this)
        rcv_order_list.adapter = orderListAdapter
        showLoading()
        // Starting the query before observing works: LiveData keeps the latest value and delivers
        // it to an observer when the observer is registered. The value is also posted
        // asynchronously.
        mCabinetQueryViewModel.queryData(mCabinetNum)
        mCabinetQueryViewModel.getQueryDataValue().observe(this, Observer {
            // A null emission leaves the list as it is, but it still reaches dismissLoading, so
            // the loading indicator is hidden either way.
            if (null != it) {
                // Replaces the adapter's list with a new mutable copy. No diff is computed, so
                // notifyDataSetChanged below redraws every row.
                orderListAdapter.data = it.toMutableList()
                tv_order_num.text = "共有" + orderListAdapter.data.size + "单"
                DDLog.e("CabinetQueryActivity -->>Observer:" + orderListAdapter.data)
                orderListAdapter.notifyDataSetChanged()
            }
            dismissLoading()
        })
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        DDLog.e("CabinetQueryActivity -->>onItemChildClick view:" + view)
        when (view.id) {
            R.id.tv_refund -> {
                // The adapter attached in initView is CabinetNumAdapter, so this cast holds, and
                // position indexes its current data.
                val queryRes = adapter.data[position] as CabinetQueryRes
                val refundIntent = Intent(this, RefundActivity::class.java)
                refundIntent.putExtra(INTENT_KEY, mCabinetNum)
                // This object can only go through putExtra's Parcelable or Serializable overload,
                // so CabinetQueryRes must keep implementing one of them for this call to compile.
                refundIntent.putExtra("key_bean", queryRes)
                startActivity(refundIntent)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_cabinet_query
    }

    class CabinetNumAdapter : BaseQuickAdapter<CabinetQueryRes, BaseViewHolder>(R.layout.cabinet_num_item) {
        init {
            // Only the views listed here report taps to onItemChildClick, and tv_refund is the
            // only one of them with a branch there.
            addChildClickViewIds(R.id.tv_order_details, R.id.tv_refund, R.id.tv_cancel_order)
        }

        override fun convert(helper: BaseViewHolder, item: CabinetQueryRes) {
            DDLog.e("CabinetNumAdapter -->>convert item:" + item)
            val productList: List<Order>? = item.productList
            val orderInfo = "订单号:" + item.orderNum + " 买家:" + item.buyerName
            helper.setText(R.id.tv_order_num, "第" + helper.layoutPosition + "单")
                .setText(R.id.tv_time, item.time)
                .setText(R.id.tv_user_info, orderInfo)
                .setText(R.id.tv_src_location, item.srcLocation)
                .setText(R.id.tv_buy_num_tip, "kkkk")
                .setText(R.id.tv_discount_number, "ddd")
                .setText(R.id.tv_single_note, "eee")
                .setText(R.id.tv_ope_status,if (item.receiveStatus!!) "已收款" else "未收款")
                .setText(R.id.tv_delivery_location, "交易地址：" + item.deliveryLocation)
            DDLog.i("CabinetNumAdapter -->>convert orderList:" + productList)
            // Rows are recycled, so the product container is cleared in both branches. Otherwise a
            // reused row would keep the product views of the order it showed before.
            if (productList.isNullOrEmpty()) {
                val listView: LinearLayout = helper.getView(R.id.ll_product_list)
                listView.removeAllViews()
            } else {
                val listView: LinearLayout = helper.getView(R.id.ll_product_list)
                listView.removeAllViews()
                for (index in 0 until productList.size) {
                    DDLog.i("CabinetNumAdapter -->>convert index:" + index + ",bean:" + productList[index])
                    // Inflated without a parent, so the root's layout attributes are dropped and
                    // the LinearLayout gives it default wrap-content params. A new view is built
                    // for each product on every bind.
                    val view = LayoutInflater.from(context).inflate(R.layout.item_order_list, null)
                    view.findViewById<ImageView>(R.id.iv_flower_icon).setImageResource(R.mipmap.bg_no_data)
                    view.findViewById<TextView>(R.id.tv_flower_name).text = productList[index].name
                    view.findViewById<TextView>(R.id.tv_flower_price).text = productList[index].price
                    view.findViewById<TextView>(R.id.tv_flower_color).text = productList[index].color
                    view.findViewById<TextView>(R.id.tv_flower_grade).text = productList[index].grade
                    view.findViewById<TextView>(R.id.tv_flower_specs).text = productList[index].specs
                    view.findViewById<TextView>(R.id.tv_flower_mature).text = productList[index].mature
                    view.findViewById<TextView>(R.id.tv_flower_branch_len).text = productList[index].branchLen
                    view.findViewById<TextView>(R.id.tv_flower_count_details).text = productList[index].count
                    view.findViewById<TextView>(R.id.tv_single_note).text = productList[index].count
                    listView.addView(view)
                }
            }
        }
    }
}
