/*
 * Shows a paged list of grouped orders, filtered by the order status taken from the fragment
 * arguments, and lets the user act on each order. Pull-to-refresh, load-more, the empty view and a
 * shared status-changed signal all send the same request map to OrderListViewModel. They differ
 * only in the "start" offset and in whether the result replaces or extends the list. Paying is a
 * chain: account info is fetched, PayActivity asks for a password (request 259), mPayReq is sent,
 * and PayOrderDetailsActivity opens (request 2); result code 123 from that screen triggers a
 * refresh.
 */
package com.velmero.app.ui.my.order

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.observe
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.constant.PermissionConstants
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.PhoneUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.velmero.app.R
import com.velmero.app.share.ShareViewModel
import com.velmero.app.ui.my.after.apply.ApplyAfterSalesActivity
import com.velmero.app.ui.my.order.adapter.OrderListAdapter
import com.velmero.app.ui.order.PayOrderDetailsActivity
import com.velmero.app.ui.pay.PayActivity
import com.dalsazo.core.base.BaseFragment
import com.dalsazo.core.utils.DDLog
import com.dalsazo.entity.net.req.CommonIdReq
import com.dalsazo.entity.net.req.PayByBalanceReq
import com.dalsazo.entity.net.res.AccountInfoRes
import com.dalsazo.entity.net.res.PayByBalanceRes
import com.dalsazo.entity.normal.GroupOrders
import com.lxj.xpopup.XPopup
import kotlinx.android.synthetic.main.fragment_order_list.*
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The fragment is its own OnItemChildClickListener, so button taps inside adapter rows land in
 * onItemChildClick.
 */
class OrderListFragment : BaseFragment(), OnItemChildClickListener {
    companion object {
        const val INTENT_KEY = "status_key"
    }

    /**
     * When true, the next list result replaces the adapter data instead of being appended; refresh
     * and the shared status signal set it, and each result clears it.
     */
    private var mNeedClearData = false
    private var mDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    /**
     * This offset is sent as "start". It is reset to 0 on reload and otherwise copied from the
     * adapter's row count after each result.
     */
    private var mCurrentStartNum = 0
    /**
     * One map is reused for every list request: "order_status" is set once, and "start" is
     * rewritten before refresh and load-more. The first load and the empty-view retry send
     * whatever "start" the map holds, which is none on the first load.
     */
    private val mGetOrderReq = hashMapOf<String, String>()
    /**
     * The pay-tap handler fills in the order id; the password from PayActivity is added later, in
     * onActivityResult. Both fields start as null.
     */
    private val mPayReq = PayByBalanceReq(null, null)
    private val mOrderListViewModel by viewModels<OrderListViewModel>()
    private var mStatus = 1000
    override fun getLayoutId(): Int = R.layout.fragment_order_list


    override fun initView() {
        // If arguments exist but lack the key, Bundle.getInt returns 0, so the default of 1000
        // applies only when arguments is null.
        mStatus = (arguments?.getInt(INTENT_KEY) ?: 1000)
        // 1000 means no status filter
        if (mStatus != 1000) {
            mGetOrderReq["order_status"] = mStatus.toString()
        }
        // Refresh restarts at offset 0 and marks the coming result to replace the list.
        refresh_layout.setOnRefreshListener {
            mCurrentStartNum = 0
            mNeedClearData = true
            mGetOrderReq["start"] = mCurrentStartNum.toString()
            mOrderListViewModel.getOrderList(mGetOrderReq)
        }
        // Load-more keeps the current offset and leaves the clear flag alone, so the result is
        // appended.
        refresh_layout.setOnLoadMoreListener {
            mGetOrderReq["start"] = mCurrentStartNum.toString()
            mOrderListViewModel.getOrderList(mGetOrderReq)
        }
        rcv_order_list.layoutManager = LinearLayoutManager(mContext)
        val adapter = OrderListAdapter(mContext!!).apply {
            setOnItemChildClickListener(this@OrderListFragment)
        }
        rcv_order_list.adapter = adapter
        adapter.setEmptyView(R.layout.layout_empty)
        // The empty view retries with the current map. It shows the loading indicator, which the
        // result observer dismisses.
        adapter.emptyLayout?.setOnClickListener {
            showLoading()
            mOrderListViewModel.getOrderList(mGetOrderReq)
        }
        mOrderListViewModel.apply {
            tipValue.observe<String>(this@OrderListFragment) {
                onTip(it)
            }
            // Every result stops both the refresh and the load-more indicators, whichever one
            // started the request. When appending, a null or empty result adds nothing, so the
            // offset stays the same.
            orderResultValue.observe<List<GroupOrders>>(this@OrderListFragment) {
                dismissLoading()
                refresh_layout.finishRefresh()
                refresh_layout.finishLoadMore()
                if (mNeedClearData) {
                    adapter.setList(it)
                } else {
                    if (!it.isNullOrEmpty()) {
                        adapter.addData(it)
                    }
                }
                // The offset follows the real row count. For example, a reload that returns 10
                // rows makes the next load-more ask for start=10.
                mCurrentStartNum = adapter.data.size
                // Reset here, not when the request is sent, so the reload's own result replaces
                // the list; a load-more still running when the reload starts is cancelled.
                mNeedClearData = false
            }
            // Only a positive id is handled. The matching row gets status -1 in place, without a
            // refetch. The first post also reaches this fragment's own status-changed observer,
            // which then reloads the whole list.
            cancelOrderResultValue.observe<Long>(this@OrderListFragment) {
                dismissLoading()
                if (it > 0) {
                    val order = adapter.data.firstOrNull { groupOrders -> groupOrders.orderInfo.id == it }
                    if (order != null) {
                        order.orderInfo.order_status = -1
                        adapter.notifyDataSetChanged()
                        getAppViewModelProvider().get(ShareViewModel::class.java).getOrderStatusChanged().postValue(true)
                        getAppViewModelProvider().get(ShareViewModel::class.java).getAccountBalanceValue().postValue(true)
                    }
                }
            }
            userAccountInfoValue.observe<AccountInfoRes>(this@OrderListFragment) {
                dismissLoading()
                if (it != null) {
                    // The balance is divided by 100 and cut to two decimals with ROUND_DOWN, so
                    // 12345 displays as ￥123.45 and extra digits are dropped, not rounded. The
                    // password result comes back in onActivityResult under 259.
                    PayActivity.inputPassword(this@OrderListFragment, 259, 6, "请输入支付密码", tv_total_price.text.toString(), "余额", "￥${BigDecimal(it.balance).divide(BigDecimal(100)).setScale(2, BigDecimal.ROUND_DOWN)}")
                }
            }
            payByBalanceResValue.observe<PayByBalanceRes>(this@OrderListFragment) {
                dismissLoading()
                if (it != null) {
                    // The result is stamped with the order id saved in mPayReq before it is handed
                    // to the details screen under request code 2.
                    it.orderCode = mPayReq.id.toString()
                    startActivityForResult(Intent(mContext, PayOrderDetailsActivity::class.java).apply {
                        putExtra("INTENT_KEY", it)
                    }, 2)
                }
            }
            signForValue.observe<Long>(this@OrderListFragment) {
                dismissLoading()
                if (it > 0) {
                    // Sign-for marks the matching row with status 4 in place. Unlike cancel, it
                    // posts no shared signal.
                    val order = adapter.data.firstOrNull { groupOrders -> it == groupOrders.orderInfo.id }
                    if (order != null) {
                        order.orderInfo.order_status = 4
                        adapter.notifyDataSetChanged()
                    }
                }
            }
        }

        // This observer uses the app-scoped ShareViewModel. A true value reloads from offset 0
        // with replacement, and the cancel observer above also emits it.
        getAppViewModelProvider().get(ShareViewModel::class.java).getOrderStatusChanged().observe(this) {
            DDLog.e("OrderListFragment getOrderStatusChanged it:$it")
            if (it) {
                mNeedClearData = true
                mCurrentStartNum = 0
                mGetOrderReq["start"] = mCurrentStartNum.toString()
                mOrderListViewModel.getOrderList(mGetOrderReq)
            }
        }

        // The observers are registered before this first request, so its result is handled.
        showLoading()
        mOrderListViewModel.getOrderList(mGetOrderReq)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 259) {
            // A missing intent or a missing "value" extra does nothing, and the loading indicator
            // is never shown.
            data?.getStringExtra("value")?.also {
                showLoading()
                mPayReq.pay_code = it
                mOrderListViewModel.payByBalance(mPayReq)
            }
        } else if (requestCode == 2 && resultCode == 123) {
            // autoRefresh starts the refresh listener set in initView, so the list reloads from
            // offset 0.
            refresh_layout.autoRefresh()
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val groupOrder = adapter.data[position] as GroupOrders
        // The same two buttons do different things depending on order_status; statuses not listed
        // here are ignored.
        when (view.id) {
            R.id.tv_ope_left -> {
                when (groupOrder.orderInfo.order_status) {
                    1 -> {
                        XPopup.Builder(context).asConfirm("取消订单", "您确定取消订单吗?", "再考虑下", "取消订单", {
                            showLoading()
                            mOrderListViewModel.cancelOrder(CommonIdReq(groupOrder.orderInfo.id))
                        }, null, false).show()
                    }
                    3 -> {
                        handleSignFor(groupOrder)
                    }
                }
            }
            R.id.tv_ope_right -> {
                when (groupOrder.orderInfo.order_status) {
                    1 -> {
                        // Paying starts here. The id is stored, and the account-info observer then
                        // opens the password screen.
                        mPayReq.id = groupOrder.orderInfo.id
                        showLoading()
                        mOrderListViewModel.getUserAccountInfo()
                    }
                    2 -> {
                        handleCancelOrder(groupOrder)
                    }
                    3 -> {
                        handleCall()
                    }
                    4 -> {
                        // The order reaches ApplyAfterSalesActivity through a static field on that
                        // class, not through the intent.
                        ApplyAfterSalesActivity.mGroupOrders = groupOrder
                        startActivity(Intent(requireContext(), ApplyAfterSalesActivity::class.java))
                    }
                }
            }
            R.id.tv_order_details -> {
                startActivity(Intent(context, OrderDetailsActivity::class.java).apply {
                    putExtra("order_id_key", groupOrder.orderInfo.id)
                })
            }
        }
    }

    private fun handleSignFor(groupOrder: GroupOrders) {
        XPopup.Builder(context)
                .asConfirm("请确认收到货后，再签收", "签收后，货款将汇入商家账户，如有售后问题，您可在【我的订单】->【已完成】中申请售后", "取消", "签收", {
                    showLoading()
                    mOrderListViewModel.signFor(CommonIdReq(groupOrder.orderInfo.id))
                }, null, false).show()
    }

    /**
     * On confirm, the PHONE permission group is requested. onGranted checks CALL_PHONE again and
     * returns without calling if that check fails.
     */
    private fun handleCall() {
        XPopup.Builder(context)
                .asConfirm("客服电话", "确定拨打电话：13800000000吗?", {
                    PermissionUtils.permission(PermissionConstants.PHONE).callback(object : PermissionUtils.SimpleCallback {
                        override fun onGranted() {
                            if (ActivityCompat.checkSelfPermission(mContext!!, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                return
                            }
                            PhoneUtils.call("13800000000")
                        }

                        override fun onDenied() {
                            onTip("拨打电话权限未开启，请去手机系统设置")
                        }
                    }).request()
                }).show()
    }

    private fun handleCancelOrder(groupOrder: GroupOrders) {
        // create_time is parsed with mDateFormat in the default locale and time zone. For example,
        // an order created at 12:00:00 and viewed at 12:06:00 gives del = 360000, which is over
        // 300000, so the dialog is forbidden. A gap of exactly 300000 still allows cancelling.
        val createTime = TimeUtils.string2Millis(groupOrder.orderInfo.create_time, mDateFormat)
        val nowTime = System.currentTimeMillis()
        val del = nowTime - createTime
        DDLog.e("createTime:$createTime,nowTime:$nowTime,del:$del")
        // More than five minutes after ordering, cancelling goes through customer service
        val forbidden = del > 1000 * 60 * 5

        XPopup.Builder(context)
                .asConfirm("取消订单", if (forbidden) "您付款时间已经超过5分钟，如需要取消订单，请联系客服" else "您确定取消订单吗?", if (forbidden) "不取消" else "再考虑下", if (forbidden) "联系客服" else "取消订单", {
                    if (forbidden) {
                        // This is the same permission-and-call path as handleCall.
                        PermissionUtils.permission(PermissionConstants.PHONE).callback(object : PermissionUtils.SimpleCallback {
                            override fun onGranted() {
                                if (ActivityCompat.checkSelfPermission(mContext!!, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                                    return
                                }
                                PhoneUtils.call("13800000000")
                            }

                            override fun onDenied() {
                                onTip("拨打电话权限未开启，请去手机系统设置")
                            }
                        }).request()
                    } else {
                        showLoading()
                        // The cancel result goes to cancelOrderResultValue, which marks the row
                        // and posts the shared signals.
                        mOrderListViewModel.cancelOrder(CommonIdReq(groupOrder.orderInfo.id))
                    }

                }, null, false).show()
    }
}
