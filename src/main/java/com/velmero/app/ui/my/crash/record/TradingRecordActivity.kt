/*
 * Shows a month's account transactions as a paged list, with that month's total expense and income
 * above it and a detail popup for a tapped row. initView registers the listeners and LiveData
 * observers, then starts the first load. requestStatus(true, …) rebuilds mReq with offset, page
 * size 10, type, year and month, and asks TradingRecordViewModel for records. The
 * tradingRecordValue observer either replaces or appends rows, then calls requestStatus(false, …),
 * which stores the row count as the next offset and ends the loading and refresh states. The date
 * picker and the type list both reset the offset and restart through requestStatus(true, …).
 */
package com.velmero.app.ui.my.crash.record

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velmero.app.R
import com.dalsazo.core.base.BaseActivity
import com.dalsazo.entity.net.res.ChargeType
import com.dalsazo.entity.net.res.SelectChargeInfo
import com.dalsazo.entity.net.res.TradingRecordRes
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale

class TradingRecordActivity : BaseActivity(), OnItemClickListener, View.OnClickListener {
    override fun getLayoutId(): Int = R.layout.activity_trading_record

    private val mTradingRecordViewModel by viewModels<TradingRecordViewModel>()
    /**
     * Used both for the date label in initView and for the month chosen in the picker.
     */
    private var mDateFormat = SimpleDateFormat("yyyy年MM月", Locale.getDefault())
    /**
     * Offset for the next page. After each response it becomes the number of rows shown, so a
     * load-more continues from there.
     */
    private var mCurrentStartNum: Int = 0
    /**
     * Reused across calls. Refresh, load-more and the empty view change only "start", so they keep
     * the year, month and type from the last requestStatus(true, …).
     */
    private val mReq = HashMap<String, String>()
    private val mChargeTypeList = ArrayList<ChargeType>()
    /**
     * Null means all types, and requestStatus then drops the "type" key.
     */
    private var mChargeType: Int? = null
    private var mCurrentDate: Date? = null
    /**
     * When true, the next result replaces the list instead of appending. requestStatus(false, …)
     * sets it back to false after every response.
     */
    private var mNeedClearData = false
    override fun initView() {
        mActionbar?.setCenterText("财务明细")
        val curDateText = TimeUtils.date2String(Date(), mDateFormat)

        findViewById<TextView>(R.id.tv_select_date).text = curDateText
        findViewById<TextView>(R.id.tv_select_date).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_select_type).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_record_tip).text = "支出￥0    收入￥0"

        // Pull-to-refresh reloads from offset 0 with the current filters and replaces the rows.
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            mCurrentStartNum = 0
            mNeedClearData = true
            mReq["start"] = mCurrentStartNum.toString()
            mTradingRecordViewModel.getTradingRecord(mReq)
        }

        // The offset equals the current row count. After two full pages of 10 rows, this asks with
        // start=20.
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener {
            mReq["start"] = mCurrentStartNum.toString()
            mTradingRecordViewModel.getTradingRecord(mReq)
        }

        findViewById<RecyclerView>(R.id.rcv_trading_record).layoutManager = LinearLayoutManager(mContext)
        val showAdapter = TradingRecordAdapter()
        showAdapter.setOnItemClickListener(this)
        findViewById<RecyclerView>(R.id.rcv_trading_record).adapter = showAdapter

        showAdapter.setEmptyView(R.layout.layout_empty)
        // Resends mReq unchanged, so it retries the last request, including its offset.
        showAdapter.emptyLayout?.setOnClickListener {
            showLoading()
            mTradingRecordViewModel.getTradingRecord(mReq)
        }

        mTradingRecordViewModel.tipValue.observe(this, {
            onTip(it)
        })

        mTradingRecordViewModel.accountChargeResValue.observe(this, {
            if (it == null) {
                onTip("获取支出和收入信息失败")
            } else {
                calculate(it.result)
            }
        })

        // Filled lazily: the first showSelectType call only requests types, and this observer
        // reopens the chooser once they arrive.
        mTradingRecordViewModel.chargeTypeValue.observe(this, {
            dismissLoading()

            // An empty list opens nothing; showSelectType would only ask again.
            if (!it.isNullOrEmpty()) {
                mChargeTypeList.clear()
                mChargeTypeList.addAll(it)
                showSelectType()
            }
        })

        mTradingRecordViewModel.tradingRecordValue.observe(this, {

            // The replace branch passes the result as it is. Only the append branch skips null or
            // empty lists.
            if (mNeedClearData) {
                showAdapter.setList(it)
            } else {
                if (!it.isNullOrEmpty()) {
                    showAdapter.addData(it)
                }
            }

            // mCurrentDate is dereferenced with !!, so it is set before the first request is sent.
            requestStatus(false, mCurrentDate!!, mChargeType, showAdapter.data.size)
        })

        val calendar = Calendar.getInstance()
        // Calendar.MONTH is zero-based, so +1 gives months 1 to 12 for the totals request.
        mTradingRecordViewModel.getAccountChargeInfo(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1)

        val date = Date()
        mCurrentDate = date
        requestStatus(true, date, mChargeType, 0)
    }

    private fun calculate(chargeInfo: SelectChargeInfo) {
        val expend = BigDecimal(chargeInfo.total_expend).divide(BigDecimal(100).setScale(2, BigDecimal.ROUND_DOWN)).toDouble()
        val income = BigDecimal(chargeInfo.total_income).divide(BigDecimal(100).setScale(2, BigDecimal.ROUND_DOWN)).toDouble()
        //更新相关数据
        findViewById<TextView>(R.id.tv_record_tip).text = "支出￥" + expend + "      收入￥" + income
    }

    override fun onClick(v: View?) {
        when (v) {
            findViewById<TextView>(R.id.tv_select_date) -> showSelectDate()
            findViewById<TextView>(R.id.tv_select_type) -> showSelectType()
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The popup text is read back from the tapped row's views, not from the adapter's data.
        val timeText = view.findViewById<TextView>(R.id.tv_record_time).text.toString()
        val typeText = view.findViewById<TextView>(R.id.tv_record_type).text.toString()
        val valueText = view.findViewById<TextView>(R.id.tv_record_value).text.toString()
        val titleText = view.findViewById<TextView>(R.id.tv_record_title).text.toString()

        XPopup.Builder(this.context).asCustom(
            MyCenterPopupView(
                mContext,
                "$timeText$typeText$valueText",
                titleText
            )
        ).show()
    }

    /**
     * A centred popup with one button, which only dismisses it.
     */
    private class MyCenterPopupView(context: Context, private val mTitle: String, private val mContent: String) : CenterPopupView(context) {
        override fun onCreate() {
            super.onCreate()
            //显示数据
            findViewById<TextView>(R.id.tv_record_title).text = mTitle
            findViewById<TextView>(R.id.tv_content).text = mContent

            findViewById<View>(R.id.bt_sure).setOnClickListener {
                dismiss()
            }
        }

        override fun getImplLayoutId(): Int {
            return R.layout.trading_record_tip
        }
    }

    /**
     * The first call with an empty list shows loading and fetches the types. A later call shows
     * the chooser straight away.
     */
    private fun showSelectType() {
        if (mChargeTypeList.isEmpty()) {
            showLoading()
            mTradingRecordViewModel.getChargeType()
        } else {
            // "全部" (all types) is the first entry, followed by the loaded charge types
            val types = arrayOf("全部").plus(mChargeTypeList.map {
                it.value
            }.toTypedArray())
            XPopup.Builder(this.context)
                .asBottomList("请选择消费类型", types) { position, text ->
                    findViewById<TextView>(R.id.tv_select_type).text = text

                    // Position 0 is "全部", so every other position is one ahead of the list. For
                    // example, position 2 maps to mChargeTypeList[1].id.
                    mChargeType = if (position == 0) {
                        null
                    } else {
                        mChargeTypeList[position - 1].id
                    }

                    mCurrentStartNum = 0
                    // Keeps the current month and changes only the type filter, starting again at
                    // offset 0.
                    requestStatus(true, mCurrentDate!!, mChargeType, 0)
                }.show()
        }
    }

    private fun showSelectDate() {
        // setType shows only the year and month columns. The chosen date reloads both the totals
        // and the list for that month.
        TimePickerBuilder(
            mContext
        ) { date, v ->
            val dateText = TimeUtils.date2String(date, mDateFormat)
            findViewById<TextView>(R.id.tv_select_date).text = dateText

            val calendar = Calendar.getInstance()
            calendar.time = date
            // Fetches the new month's totals separately from the record list below.
            mTradingRecordViewModel.getAccountChargeInfo(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1)

            mCurrentStartNum = 0

            mCurrentDate = date
            requestStatus(true, date, mChargeType, 0)
        }.setType(booleanArrayOf(true, true, false, false, false, false)).build()
            .show()
    }

    /**
     * With start true, it rebuilds the whole query and sends it, marking the result to replace the
     * list. With start false, it runs after a response, saves dataCount as the next offset and
     * ends every loading indicator.
     */
    private fun requestStatus(start: Boolean, date: Date, chargeType: Int?, dataCount: Int) {
        if (start) {
            mNeedClearData = true
            showLoading()
            // Callers set mCurrentStartNum to 0 before a fresh query.
            mReq["start"] = mCurrentStartNum.toString()
            mReq["num"] = 10.toString()
            if (chargeType == null) {
                // Removing the key stops a previous type filter from staying in the shared map.
                mReq.remove("type")
            } else {
                mReq["type"] = chargeType.toString()
            }
            mReq["year"] = TimeUtils.getValueByCalendarField(date, Calendar.YEAR).toString()
            mReq["month"] = (TimeUtils.getValueByCalendarField(date, Calendar.MONTH) + 1).toString()
            mTradingRecordViewModel.getTradingRecord(mReq)
        } else {
            mCurrentStartNum = dataCount
            dismissLoading()
            // Both are finished because the same response can answer either a refresh or a
            // load-more.
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            mNeedClearData = false
        }
    }

    inner class TradingRecordAdapter : BaseQuickAdapter<TradingRecordRes, BaseViewHolder>(R.layout.item_trading_record_list) {
        override fun convert(helper: BaseViewHolder, tradingRecordRes: TradingRecordRes) {
            // Amounts are divided by 100 the same way as the totals. For example, 1999 gives
            // 19.99, shown as "+￥19.99".
            val doubleValue = BigDecimal(tradingRecordRes.amount).divide(BigDecimal(100).setScale(2, BigDecimal.ROUND_DOWN)).toDouble()
            var value = doubleValue.toString()

            var valueText = "+￥$value"
            var valueColor: Int = Color.GREEN
            var imageId = R.mipmap.income_or_expend_1

            // Only 2 is treated as expense: red, a minus sign and the second icon. 1 and every
            // other value keep the green "+" defaults.
            when (tradingRecordRes.income_or_expend) {
                1 -> {
                    valueText = "+￥$value"
                }
                2 -> {
                    valueText = "-￥$value"
                    valueColor = Color.RED
                    imageId = R.mipmap.income_or_expend_2
                }
                else -> {
                    valueText = "+￥$value"
                }
            }

            helper.setText(R.id.tv_record_title, tradingRecordRes.content)
                .setText(
                    R.id.tv_record_time,
                    tradingRecordRes.create_time
                )
                .setText(
                    R.id.tv_record_value,
                    valueText
                ).setTextColor(R.id.tv_record_value, valueColor)
                .setText(R.id.tv_record_type, tradingRecordRes.type_name)

            helper.setImageResource(R.id.iv_record_tip, imageId)
        }
    }

}
