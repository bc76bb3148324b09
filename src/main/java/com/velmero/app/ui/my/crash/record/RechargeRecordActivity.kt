/*
 * Shows a month's trading records as a paged list, with that month's expense and income totals
 * above it. initView registers observers on three view-model streams, then requests the current
 * month's totals and first page. All record requests share one mutable parameter map, mReq. Each
 * records response is appended or, when mNeedClearData is set, replaces the list. It then passes
 * through requestStatus(false, ...), which moves the page offset to the adapter's row count and
 * stops the loading indicators. Picking a month resets the offset and re-requests both totals and
 * records; tapping a row opens a popup built from that row's texts.
 */
package com.velmero.app.ui.my.crash.record

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velmero.app.R
import com.dalsazo.core.base.BaseActivity
import com.dalsazo.entity.net.res.AccountChargeRes
import com.dalsazo.entity.net.res.ChargeType
import com.dalsazo.entity.net.res.SelectChargeInfo
import com.dalsazo.entity.net.res.TradingRecordRes
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.CenterPopupView
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_recharge_record.*
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

@SuppressLint("SetTextI18n")
class RechargeRecordActivity : BaseActivity(), OnItemClickListener, View.OnClickListener {

    private val mRechargeRecordViewModel by viewModels<RechargeRecordViewModel>()
    /**
     * Month whose records are listed; the records observer dereferences it with !!, so it is set
     * in initView before the first records request.
     */
    private var mCurrentDate: Date? = null
    /**
     * Offset sent as "start"; after each response it equals the number of rows in the adapter.
     */
    private var mCurrentStartNum = 0
    /**
     * When true, the next records response replaces the list instead of appending;
     * requestStatus(false, ...) clears it after every response.
     */
    private var mNeedClearData = false
    private var mDateFormat: SimpleDateFormat = SimpleDateFormat("yyyy年MM月", Locale.getDefault())
    /**
     * Shared request parameters ("start", "num", "type", "year", "month"), mutated in place by
     * refresh, load-more, the empty-view retry and requestStatus, so later calls reuse whatever
     * month and type were last written.
     */
    private val mReq = HashMap<String, String>()
    /**
     * Not reassigned here, so records are always requested with type 1.
     */
    private var mChargeType: Int = 1
    private val mChargeTypeList = ArrayList<ChargeType>()

    override fun initView() {
        mActionbar?.setCenterText("财务明细")



        tv_select_date.text = TimeUtils.date2String(Date(), mDateFormat)

        tv_select_date.setOnClickListener(this)
        tv_record_tip.text = "支出￥0    收入￥0"

        // Pull-to-refresh keeps the current year, month and type but restarts at offset 0 and
        // replaces the list.
        refresh_layout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                mCurrentStartNum = 0
                mNeedClearData = true
                mReq["start"] = mCurrentStartNum.toString()
                mRechargeRecordViewModel.getTradingRecord(mReq)
            }
        })
        // Load-more sends the current offset without setting the clear flag, so the next page is
        // appended.
        refresh_layout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                mReq["start"] = mCurrentStartNum.toString()
                mRechargeRecordViewModel.getTradingRecord(mReq)
            }
        })
        rcv_trading_record.layoutManager = LinearLayoutManager(mContext)

        val adapter = TradingRecordAdapter()
        adapter.setOnItemClickListener(this)
        rcv_trading_record.adapter = adapter
        adapter.setEmptyView(R.layout.layout_empty)

        // Retry from the empty view resends mReq unchanged, including its current "start".
        adapter.emptyLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showLoading()
                mRechargeRecordViewModel.getTradingRecord(mReq)
            }
        })
        this.mRechargeRecordViewModel.tipValue.observe(this, object : Observer<String> {
            override fun onChanged(tip: String?) {
                onTip(tip!!)
            }
        })

        // A null result is reported as a failure; otherwise the totals text is recomputed.
        this.mRechargeRecordViewModel.accountChargeResValue
            .observe(this, object : Observer<AccountChargeRes?> {
                override fun onChanged(chargeRes: AccountChargeRes?) {
                    if (chargeRes == null) {
                        onTip("获取支出和收入信息失败")
                    } else {
                        calculate(chargeRes.result)
                    }
                }
            })

        this.mRechargeRecordViewModel.tradingRecordValue
            .observe(this, object : Observer<List<TradingRecordRes>> {
                override fun onChanged(records: List<TradingRecordRes>?) {
                    // A clearing response replaces the list even when it is empty, so switching to
                    // a month with no records empties the list; when not clearing, only non-empty
                    // pages are appended.
                    if (mNeedClearData) {
                        adapter.setList(records)
                    } else if (!records.isNullOrEmpty()) {
                        adapter.addData(records)
                    }



                    // Example: after a first page of 10 rows the offset becomes 10, so the next
                    // load-more sends start=10.
                    requestStatus(false, mCurrentDate!!, mChargeType, adapter.data.size)

                }
            })


        // Calendar.MONTH is zero-based, so for example MONTH 2 is sent as month 3.
        val calendar = Calendar.getInstance()
        // Totals for the month in which the screen opens.
        this.mRechargeRecordViewModel.getAccountChargeInfo(
            calendar[Calendar.YEAR],
            calendar[Calendar.MONTH] + 1
        )
        mCurrentDate = Date()
        requestStatus(true, mCurrentDate!!, mChargeType, 0)
    }

    // Totals arrive in cents and are shown in yuan
    private fun calculate(chargeInfo: SelectChargeInfo) {

        val costDivide =
            BigDecimal(chargeInfo.total_expend).divide(BigDecimal(100).setScale(2, RoundingMode.DOWN))
        val incomeDivide =
            BigDecimal(chargeInfo.total_income).divide(BigDecimal(100).setScale(2, RoundingMode.DOWN))
        tv_record_tip.text = "支出￥${costDivide.toDouble()}      收入￥${incomeDivide.toDouble()}"
    }

    /**
     * Only the date label is handled; other clicks are ignored.
     */
    override fun onClick(v: View?) {
        when (v) {
            tv_select_date -> {
                showSelectDate()
            }
        }
    }

    /**
     * Reads the texts already bound in the tapped row rather than the adapter item. The popup's
     * title is time, type name and amount joined with no separator, and its content is the record
     * title.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

        val timeText = view.findViewById<TextView>(R.id.tv_record_time).text.toString()
        val typeText = view.findViewById<TextView>(R.id.tv_record_type).text.toString()
        val valueText = view.findViewById<TextView>(R.id.tv_record_value).text.toString()

        val titleText = view.findViewById<TextView>(R.id.tv_record_title).text.toString()


        XPopup.Builder(context).asCustom(MyCenterPopupView(mContext, "$timeText$typeText$valueText", titleText)).show()
    }

    @SuppressLint("SetTextI18n")
    private fun showSelectDate() {

        // The picker shows only year and month columns. A selection updates the label, fetches
        // that month's totals and restarts the record list.
        val builder = TimePickerBuilder(mContext,
                OnTimeSelectListener { date, v ->
                    tv_select_date.text = TimeUtils.date2String(date, mDateFormat)
                    val calendar = Calendar.getInstance()
                    calendar.time = date
                    mRechargeRecordViewModel.getAccountChargeInfo(
                            calendar[Calendar.YEAR],
                            calendar[Calendar.MONTH] + 1
                    )
                    // Resetting the offset before requestStatus makes it send start=0, and the
                    // clear flag it sets makes the response replace the previous month's rows.
                    mCurrentStartNum = 0
                    mCurrentDate = date
                    requestStatus(true, mCurrentDate!!, mChargeType, 0)
                })
            .setType(booleanArrayOf(true, true, false, false, false, false))
        builder.build().show()

    }

    /**
     * With start true, it marks the next response for replacement, shows loading, writes a page
     * size of 10, the type and the date's year and month (MONTH + 1) into mReq, and fetches. With
     * start false, it runs after a response: it records dataCount as the next offset, hides
     * loading, ends both refresh and load-more, and clears the replace flag. A null chargeType
     * removes "type" from the request.
     */
    private fun requestStatus(start: Boolean, date: Date, chargeType: Int?, dataCount: Int) {
        if (start) {
            mNeedClearData = true
            showLoading()
            mReq["start"] = mCurrentStartNum.toString()
            mReq["num"] = 10.toString()
            if (chargeType == null) {
                mReq.remove("type")
            } else {
                mReq["type"] = chargeType.toString()
            }

            mReq["year"] = TimeUtils.getValueByCalendarField(date, Calendar.YEAR).toString()
            mReq["month"] =
                (TimeUtils.getValueByCalendarField(date, Calendar.MONTH) + 1).toString()
            mRechargeRecordViewModel.getTradingRecord(mReq)
        } else {
            mCurrentStartNum = dataCount
            dismissLoading()
            refresh_layout.finishLoadMore()
            refresh_layout.finishRefresh()
            mNeedClearData = false
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_recharge_record


    /**
     * Centered popup using trading_record_tip. It fills the title and content views once when
     * created, and its confirm button dismisses it.
     */
    private class MyCenterPopupView(
        context: Context,
        private val mTitle: String,
        private val mContent: String
    ) : CenterPopupView(context) {

        override fun onCreate() {
            super.onCreate()
            findViewById<TextView>(R.id.tv_record_title).text = mTitle
            findViewById<TextView>(R.id.tv_content).text = mContent
            findViewById<View>(R.id.bt_sure).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dismiss()
                }
            })
        }

        override fun getImplLayoutId(): Int {
            return R.layout.trading_record_tip
        }

    }

    /**
     * Inner class so that it shares the activity's scope; each row shows title, time, signed
     * amount, type name and an icon chosen by record type.
     */
    inner class TradingRecordAdapter :
        BaseQuickAdapter<TradingRecordRes, BaseViewHolder>(R.layout.item_trading_record_list) {
        override fun convert(helper: BaseViewHolder, item: TradingRecordRes) {


            // Amount arrives in cents; sign, color and icon depend on the record type
            val yuan = BigDecimal(item.amount).divide(BigDecimal(100).setScale(2, RoundingMode.DOWN))
            // Unsigned amount and red color are the defaults; the when below overrides them per
            // type.
            var amount = "${yuan.toDouble()}"
            var color = Color.RED
            // Types 1, 6, 8 and 9 are green with "+". Types 5 and 13 stay red with "-". Example:
            // type 5 with amount 250 shows "-￥2.5" in red.
            val iconRes = when (item.type) {
                1 -> {
                    color = Color.GREEN
                    amount = "+￥${yuan.toDouble()}"
                    R.mipmap.icon_trading_record_r
                }
                9 -> {
                    color = Color.GREEN
                    amount = "+￥${yuan.toDouble()}"
                    R.mipmap.income_or_expend_1
                }

                8 -> {
                    color = Color.GREEN
                    amount = "+￥${yuan.toDouble()}"
                    R.mipmap.income_or_expend_1
                }

                6 -> {
                    color = Color.GREEN
                    amount = "+￥${yuan.toDouble()}"
                    R.mipmap.income_or_expend_1
                }

                13 -> {

                    amount = "-￥${yuan.toDouble()}"
                    R.mipmap.income_or_expend_2
                }

                5 -> {
                    amount = "-￥${yuan.toDouble()}"
                    R.mipmap.income_or_expend_2
                }

                else -> {
                    color = Color.GREEN
                    R.mipmap.icon_trading_record_r
                }
            }

            // Color is set on the amount view only; the other texts use their layout colors.
            helper.setText(R.id.tv_record_title, item.content)
                .setText(R.id.tv_record_time, item.create_time)
                .setText(R.id.tv_record_value, amount).setTextColor(R.id.tv_record_value, color)
                .setText(R.id.tv_record_type, item.type_name)

            helper.setImageResource(R.id.iv_record_tip, iconRes)
        }
    }
}
