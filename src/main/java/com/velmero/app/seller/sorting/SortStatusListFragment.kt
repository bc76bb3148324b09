/*
 * Shows a paged list of shop orders for sorting, filtered by status, date, logistics level and a
 * container or order search key, and lets the user check in selected goods items. initView checks
 * the platform params first; in wait-inserted mode it fetches server info and runs checkInsertTime
 * before init, otherwise it calls init directly. init fills the shared request map mGetOrderReq,
 * wires listeners and LiveData observers, and issues the first load. Every filter change resets
 * the offset, sets mNeedClearData and reloads with the same map. Check-in results trim the checked
 * items from their row and drop the row once it has none left.
 */
package com.velmero.app.seller.sorting

import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.velmero.app.R
import com.velmero.app.seller.sorting.adapter.SortStatusListAdapter
import com.velmero.app.ui.home.HomeFragment
import com.velmero.app.ui.my.order.OrderDetailsActivity
import com.dalsazo.core.base.BaseFragment
import com.dalsazo.core.utils.DDLog
import com.dalsazo.core.utils.Times
import com.dalsazo.entity.net.req.CheckInReq
import com.dalsazo.entity.net.res.OrderGoodsItem
import com.dalsazo.entity.net.res.OrderRes
import com.dalsazo.entity.net.res.ServerInfoRes
import com.dalsazo.entity.normal.OrderStatus
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnSelectListener
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SortStatusListFragment : BaseFragment(), OnItemChildClickListener, View.OnClickListener {

    /**
     * Offset sent as "start"; fresh loads set it to 0 and each list result advances it by the raw
     * server page size.
     */
    private var mCurrentStartNum = 0
    private var mDeliveryAddress: String? = null

    /**
     * Set before a fresh load so the next list result replaces the adapter data instead of
     * appending; cleared after each result.
     */
    private var mNeedClearData = false
    private var mSelectedTimeView: TimePickerView? = null
    private var mServerInfo: ServerInfoRes? = null
    /**
     * Used for the on-screen date label, while mDateFormatReq gives the "yyyy-MM-dd" form sent as
     * screening_date.
     */
    private var mDateFormat = SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault())
    private var mDateFormatReq = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    /**
     * Defaults to the device's current time; checkInsertTime may replace it with the server time
     * or a time on the previous day.
     */
    private var mInitDate = Date()
    /**
     * Filled by checkInsertTime and handed to the adapter as this same list object, so it must be
     * filled before init builds the adapter.
     */
    private val mCanShowInsertTime = arrayListOf<Date>()
    /**
     * One mutable map reused by every load, so a filter set earlier stays in the request until a
     * later step overwrites it.
     */
    private val mGetOrderReq = HashMap<String, String>()
    private val mSortStatusListViewModel: SortStatusListViewModel by viewModels()

    override fun getLayoutId(): Int {
        return R.layout.fragment_sort_status_list
    }

    private var mStatus: Int = OrderStatus.ORDER_STATUS_TYPE_OF_ALL

    override fun initView() {
        val waitInserted = arguments?.getBoolean(WAIT_INSERTED_INTENT_KEY, false)
        // Returns before init, so in this case no listeners, adapter or observers are set up.
        if (HomeFragment.mAttachParamsList.isNullOrEmpty()) {
            onTip("获取平台参数失败，请退出重试")
            return
        }
        mDeliveryAddress = HomeFragment.mAttachParamsList.firstOrNull { it.id == 1 }?.param_value
        // In wait-inserted mode init waits for server info, because checkInsertTime may change
        // mInitDate and the insert-time list, and init reads both.
        if (waitInserted!!) {
            showLoading()
            mSortStatusListViewModel.getServerInfo()
        } else
            init(waitInserted)

        // Only a non-null server info leads to checkInsertTime and init; a null value just hides
        // the loading indicator.
        mSortStatusListViewModel.serverInfoResValue.observe(this, androidx.lifecycle.Observer {
            dismissLoading()
            if (it != null) {
                mServerInfo = it
                checkInsertTime()
                init(waitInserted)
            }
        })
    }

    private fun init(waitInserted: Boolean) {
        // Bundle.getInt returns 0 for a missing key, so whenever arguments exist mStatus is
        // overwritten, with 0 if no status was passed.
        arguments?.getInt(INTENT_KEY)?.let {
            mStatus = it
        }

        mGetOrderReq["start"] = "$mCurrentStartNum"
        mGetOrderReq["num"] = 10.toString()
        mGetOrderReq["order_status"] = mStatus.toString()

        // Starts at 0, the same value showSelectLogistic sends for its first two choices.
        mGetOrderReq["logistics_level"] = 0.toString()

        requireView().findViewById<TextView>(R.id.tv_select_date).text = mDateFormat.format(mInitDate)


        requireView().findViewById<TextView>(R.id.tv_select_date).setOnClickListener(this)
        // Only wait-inserted mode makes the logistics label clickable; otherwise it stays inert
        // and is drawn grey.
        if (waitInserted)
            requireView().findViewById<TextView>(R.id.tv_select_logistic).setOnClickListener(this)
        else
            requireView().findViewById<TextView>(R.id.tv_select_logistic).setTextColor(Color.parseColor("#909399"))
        requireView().findViewById<TextView>(R.id.tv_search).setOnClickListener(this)

        // Uses mInitDate, so in wait-inserted mode the first query can target the previous day.
        mGetOrderReq["screening_date"] = mDateFormatReq.format(mInitDate)

        // Pull-to-refresh restarts from offset 0 and flags the result to replace the list.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            mCurrentStartNum = 0
            mNeedClearData = true
            mGetOrderReq["start"] = "$mCurrentStartNum"
            mSortStatusListViewModel.getShopOrderList(mGetOrderReq)
        }

        // Load-more sends the offset accumulated from earlier pages without clearing, so the
        // result is appended.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener {
            mGetOrderReq["start"] = "$mCurrentStartNum"
            mSortStatusListViewModel.getShopOrderList(mGetOrderReq)
        }
        requireView().findViewById<RecyclerView>(R.id.rcv_sort_list).layoutManager = LinearLayoutManager(mContext)

        val adapter = SortStatusListAdapter(mContext!!, waitInserted, mCanShowInsertTime, mDeliveryAddress)
        adapter.setOnItemChildClickListener(this)
        requireView().findViewById<RecyclerView>(R.id.rcv_sort_list).adapter = adapter
        adapter.setEmptyView(R.layout.layout_empty)
        // Tapping the empty view reloads from offset 0 without setting mNeedClearData; since the
        // list is empty, appending has the same effect as replacing.
        adapter.emptyLayout?.setOnClickListener {
            showLoading()
            mCurrentStartNum = 0
            mGetOrderReq["start"] = "$mCurrentStartNum"
            mSortStatusListViewModel.getShopOrderList(mGetOrderReq)
        }

        mSortStatusListViewModel.tipValue.observe(this, androidx.lifecycle.Observer {
            onTip(it)

        })

        mSortStatusListViewModel.shopOrderListValue.observe(this, androidx.lifecycle.Observer {
            dismissLoading()
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()

            val newData = arrayListOf<OrderRes>()
            // For paid-status lists, each order keeps only items with status 1 in wait-inserted
            // mode or status 2 otherwise, and orders left with none are dropped. For example,
            // items with statuses 1, 2, 2 outside wait-inserted mode become a new OrderRes with
            // the two status-2 items. Other statuses pass through unfiltered.
            if (!it.isNullOrEmpty() && mStatus == OrderStatus.ORDER_STATUS_TYPE_PAYED) {
                it.forEach { orderRes ->
                    val needItem = arrayListOf<OrderGoodsItem>()
                    orderRes.items.forEach { goodsItem ->
                        if (goodsItem.status == 1 && waitInserted)
                            needItem.add(goodsItem)
                        else if (goodsItem.status == 2 && !waitInserted) {
                            needItem.add(goodsItem)
                        }
                    }
                    if (needItem.isNotEmpty())
                        newData.add(OrderRes(needItem, orderRes.order))
                }
            } else if (it != null) {
                newData.addAll(it)
            }

            // A replace with an empty page clears the list, while an append with a null or empty
            // page leaves it as is.
            if (mNeedClearData) {
                adapter.setList(newData)
            } else {
                if (!it.isNullOrEmpty()) {
                    adapter.addData(newData)
                }
            }
            // The next page starts after the rows the server has returned so far, counting the
            // status 2 orders filtered out above. Every fresh load first sets the offset to 0.
            mCurrentStartNum += it?.size ?: 0
            // Cleared after every result, so later load-more results append.
            mNeedClearData = false
        })

        // The result carries the row position from the click and the items sent. Items equal to
        // one of them are removed, and the row is removed once nothing is left. The row is looked
        // up by index, so the list must not have shifted since the click.
        mSortStatusListViewModel.checkInValue.observe(this, androidx.lifecycle.Observer {
            dismissLoading()
            if (it != null) {
                val newItemData = arrayListOf<OrderGoodsItem>()
                adapter.data[it.position].items.forEach { goodsItem ->
                    if (!it.selectedItemList.contains(goodsItem)) {
                        newItemData.add(goodsItem)
                    }
                }
                DDLog.e("SortStatusListFragment-->>newItemData:$newItemData")
                if (newItemData.isEmpty()) {
                    adapter.remove(it.position)
                } else {
                    adapter.data[it.position].items = newItemData
                    adapter.notifyItemChanged(it.position)
                }
            }
        })

        // First load, run after all observers are registered.
        showLoading()
        mSortStatusListViewModel.getShopOrderList(mGetOrderReq)
    }

    companion object {
        const val INTENT_KEY = "status_key"
        const val WAIT_INSERTED_INTENT_KEY = "wait_inserted_intent_key"
    }

    /**
     * The row's data is read from the adapter at the clicked position and cast to OrderRes.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val orderRes = adapter.data[position] as OrderRes
        when (view.id) {
            R.id.check_box_all -> {
                // The view's own selected state acts as the select-all flag, and every item in the
                // row copies it.
                view.isSelected = !view.isSelected
                orderRes.items.forEach {
                    it.selected = view.isSelected
                }
                adapter.notifyItemChanged(position)
            }
            R.id.tv_order_details -> {
                val intent = Intent(context, OrderDetailsActivity::class.java)
                intent.putExtra("order_id_key", orderRes.order.id)
                intent.putExtra("from_seller_key", true)
                startActivity(intent)
            }
            R.id.tv_settlement -> {
                // Only items marked selected are checked in; their ids go into CheckInReq, and the
                // position and list are passed along so the checkInValue observer can trim this
                // row.
                val selectedItemList = orderRes.items.filter {
                    it.selected
                }
                if (selectedItemList.isEmpty()) {
                    onTip("请先选择入位商品")
                } else {
                    showLoading()
                    val itemIds = selectedItemList.map {
                        it.id
                    }
                    mSortStatusListViewModel.checkIn(position, selectedItemList, CheckInReq(null, itemIds.toMutableList()))
                }
            }
        }
    }

    override fun onClick(v: View) {
        // Matches the clicked view by comparing it with the views looked up by id.
        if (v == requireView().findViewById<TextView>(R.id.tv_select_date)) {
            showSelectTime()
        } else if (v == requireView().findViewById<TextView>(R.id.tv_select_logistic)) {
            showSelectLogistic()
        } else if (v == requireView().findViewById<TextView>(R.id.tv_search)) {
            // The key's length picks the filter: empty clears both filters, fewer than 5
            // characters shows a tip without loading, exactly 5 is sent as container_id, and
            // longer is sent as order_id. For example, "12345" searches by container and "123456"
            // by order. Each search clears the other key.
            if (requireView().findViewById<EditText>(R.id.et_user_key).text.isNullOrEmpty()) {
                showLoading()
                mNeedClearData = true
                mCurrentStartNum = 0
                mGetOrderReq["container_id"] = ""
                mGetOrderReq["order_id"] = ""
                mGetOrderReq["start"] = "$mCurrentStartNum"
                mSortStatusListViewModel.getShopOrderList(mGetOrderReq)
            } else if (requireView().findViewById<EditText>(R.id.et_user_key).text.toString().length < 5) {
                onTip("请输入正确的货柜号或订单号")
            } else if (requireView().findViewById<EditText>(R.id.et_user_key).text.toString().length == 5) {
                showLoading()
                mNeedClearData = true
                mCurrentStartNum = 0
                mGetOrderReq["container_id"] = requireView().findViewById<EditText>(R.id.et_user_key).text.toString()
                mGetOrderReq["order_id"] = ""
                mGetOrderReq["start"] = "$mCurrentStartNum"
                mSortStatusListViewModel.getShopOrderList(mGetOrderReq)
            } else {
                showLoading()
                mNeedClearData = true
                mCurrentStartNum = 0
                mGetOrderReq["container_id"] = ""
                mGetOrderReq["order_id"] = requireView().findViewById<EditText>(R.id.et_user_key).text.toString()
                mGetOrderReq["start"] = "$mCurrentStartNum"
                mSortStatusListViewModel.getShopOrderList(mGetOrderReq)
            }
        }
    }

    private fun showSelectLogistic() {
        // Positions 0 and 1 both send logistics_level 0, and every other choice sends its own
        // index; for example, position 3 sends "3".
        XPopup.Builder(context).asBottomList("请选择物流等级", arrayOf("不限", "本地自提", "1级物流(货柜号1开头)", "2级物流(货柜号2开头)", "3级物流(货柜号3开头)", "4级物流(货柜号4开头)"), object : OnSelectListener {
            override fun onSelect(position: Int, text: String) {
                requireView().findViewById<TextView>(R.id.tv_select_logistic).text = text
                mCurrentStartNum = 0
                mNeedClearData = true
                mGetOrderReq["start"] = "$mCurrentStartNum"
                if (position == 1)
                    mGetOrderReq["logistics_level"] = 0.toString()
                else
                    mGetOrderReq["logistics_level"] = position.toString()
                showLoading()
                mSortStatusListViewModel.getShopOrderList(mGetOrderReq)
            }
        }).show()
    }


    private fun showSelectTime() {
        // The picker is built once on first use and reused afterwards.
        if (mSelectedTimeView == null) {

            mSelectedTimeView = TimePickerBuilder(mContext, object : OnTimeSelectListener {
                // A picked date updates the label and screening_date, then reloads from offset 0,
                // replacing the list.
                override fun onTimeSelect(date: Date, v: View?) {
                    requireView().findViewById<TextView>(R.id.tv_select_date).text = mDateFormat.format(date)

                    showLoading()
                    mNeedClearData = true
                    mCurrentStartNum = 0
                    mGetOrderReq["start"] = "$mCurrentStartNum"
                    mGetOrderReq["screening_date"] = mDateFormatReq.format(date)
                    mSortStatusListViewModel.getShopOrderList(mGetOrderReq)
                }
            }).setTimeSelectChangeListener {
            }.setType(booleanArrayOf(true, true, true, false, false, false))
                .isDialog(true)
                .addOnCancelClickListener {
                }
                .setItemVisibleCount(5)
                .setLineSpacingMultiplier(2.0f)
                .isAlphaGradient(true).build()

            // The picker runs as a dialog; its container is set to full width and docked at the
            // bottom.
            val dialog = mSelectedTimeView!!.dialog
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)

            params.leftMargin = 0
            params.rightMargin = 0
            mSelectedTimeView!!.dialogContainerLayout.layoutParams = params

            dialog?.window?.let { dialogWindow ->
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim) //修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM) //改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f) //设置灰度
            }
        }
        mSelectedTimeView!!.show()
    }

    /**
     * Works out, from the server time and two hour params (ids 8 and 9), which insert window is
     * current. It then sets mInitDate and the two hour-17 times shown by the adapter. Each param
     * is parsed with toInt, so a missing one throws NullPointerException and a non-numeric one
     * throws NumberFormatException.
     */
    private fun checkInsertTime() {
        val curServerTime = TimeUtils.string2Millis(mServerInfo?.systemTime)

        //入柜开始时间
        val startInsertTimeValue = HomeFragment.mAttachParamsList.firstOrNull { it.id == 8 }?.param_value?.toInt()
            ?: throw NullPointerException()

        //入柜时间
        val limitedInsertTimeValue = HomeFragment.mAttachParamsList.firstOrNull { it.id == 9 }?.param_value?.toInt()
            ?: throw NullPointerException()

        // Built by Times.getTimeWithHour from the server date and the start hour.
        val startInsertDate = Times.getTimeWithHour(Date(curServerTime), startInsertTimeValue)

        DDLog.e("startInsertDate:$startInsertDate,startInsertTimeValue:$startInsertTimeValue,limitedInsertTimeValue:$limitedInsertTimeValue")
        // Cleared on every call. If the server time falls in no window, the list stays empty and
        // mInitDate keeps its previous value.
        mCanShowInsertTime.clear()
        // The window crosses midnight when start plus length exceeds 24. For example, a start of
        // 20 and a length of 6 give 26, so needValue is 2 and the end falls on the following day
        // at hour 2: before that hour today, the server time is in the window that began
        // yesterday. A start of 8 and a length of 4 give 12, which stays on the same day.
        if (startInsertTimeValue + limitedInsertTimeValue > 24) {
            val needValue = startInsertTimeValue + limitedInsertTimeValue - 24
            // Built with a day offset of 0 and the overflow hour, so this is needValue o'clock on
            // the server's current day.
            val endInsertDate = Times.getTimeWithDayAndHour(Date(curServerTime), 0, needValue)
            val dayEndDate = Times.getEndTime(Date(curServerTime))
            // Between the start hour and the day's end, the window began today, so the current
            // server time is kept, along with hour 17 of the previous day and of today.
            if (curServerTime > startInsertDate.time && curServerTime < dayEndDate.time) {
                mInitDate = Date(curServerTime)
                mCanShowInsertTime.add(Times.getTimeWithDayAndHour(Date(curServerTime), -1, 17))
                mCanShowInsertTime.add(Times.getTimeWithHour(Date(curServerTime), 17))
            } else if (curServerTime < endInsertDate.time) {
                mInitDate = Times.getTimeWithDayAndHour(Date(curServerTime), -1, needValue)
                mCanShowInsertTime.add(Times.getTimeWithDayAndHour(Date(curServerTime), -2, 17))
                mCanShowInsertTime.add(Times.getTimeWithDayAndHour(Date(curServerTime), -1, 17))
            }

        } else {

            // The end is built from the start plus the length on the same day; with a start of 8
            // and a length of 4 it falls at hour 12.
            val endInsertDate = Times.getTimeWithHour(Date(curServerTime), startInsertTimeValue + limitedInsertTimeValue)
            // Both bounds are strict, so a server time exactly at the start or end hour falls
            // outside the window.
            if (curServerTime > startInsertDate.time && curServerTime < endInsertDate.time) {
                mInitDate = Date(curServerTime)
                mCanShowInsertTime.add(Times.getTimeWithDayAndHour(Date(curServerTime), -1, 17))
                mCanShowInsertTime.add(Times.getTimeWithHour(Date(curServerTime), 17))
            }
        }

        DDLog.e("mCanShowInsertTime:$mCanShowInsertTime")

    }
}
