/*
 * Shows the user's cash withdrawal records in a list under a month label that the user can change
 * through a date picker. initView sets the title and the current month, then initRecycleView
 * attaches CashRecordAdapter, subscribes to CashRecordViewModel's record LiveData and only then
 * shows a loading indicator and starts the fetch. Each emission hides the loader and either fills
 * the list or, on null or empty data, shows an empty layout. Picking a month only updates the
 * label text; it does not start a new fetch.
 */
package com.velmero.app.ui.my.crash.record

import android.view.View
import android.widget.TextView

import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velmero.app.R
import com.velmero.app.utils.getCashApplyStatus
import com.dalsazo.core.base.BaseActivity
import com.dalsazo.entity.net.res.CashApplyRecordRes

import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CashRecordActivity: BaseActivity(),View.OnClickListener,OnItemClickListener {
    companion object {
        const val CASH_TYPE = "crash_type"
    }

    private val mCashRecordViewModel: CashRecordViewModel by viewModels()

    /**
     * One year-and-month pattern, in the device's default locale, is shared by the initial label
     * and the picker result so both render the same way.
     */
    private var mDateFormat = SimpleDateFormat("yyyy年MM月",Locale.getDefault())
    override fun getLayoutId(): Int = R.layout.activity_crash_record

    override fun initView() {
        mActionbar?.setCenterText("提现记录")

        val currentTime = TimeUtils.date2String(Date(), mDateFormat)
        findViewById<TextView>(R.id.tv_select_data).text = currentTime
        findViewById<TextView>(R.id.tv_select_data).setOnClickListener(this)

        findViewById<TextView>(R.id.tv_details).text = getString(R.string.str_expenditure_details,1000,2000)

        initRecycleView()
    }


    override fun onClick(v: View) {
        when(v){
            findViewById<TextView>(R.id.tv_select_data)->{
                TimePickerBuilder(mContext,object : OnTimeSelectListener {
                    override fun onTimeSelect(date: Date?, v: View) {
                        val dateText = TimeUtils.date2String(date, mDateFormat)
                        val textView = findViewById<TextView>(R.id.tv_select_data)
                        textView.text = dateText
                    }
                }).build().show()
            }
            else -> { }
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

    }

    private fun initRecycleView() {
        findViewById<RecyclerView>(R.id.rcv_expenditure_details).layoutManager = LinearLayoutManager(mContext)
        val adapter = CashRecordAdapter()
        adapter.setOnItemClickListener(this)
        findViewById<RecyclerView>(R.id.rcv_expenditure_details).adapter = adapter


        // The observer is registered before the fetch starts so the result cannot be missed; the
        // error path posts null, which lands in the empty branch and still dismisses the loader.
        mCashRecordViewModel.cashApplyRecordResValue.observe(this, Observer {
            dismissLoading()
            adapter.removeEmptyView()
            if (it == null || it.isEmpty()) {
                adapter.setEmptyView(R.layout.layout_empty)
                // Clearing the data keeps rows from an earlier emission from staying under the
                // empty view.
                adapter.setList(null)
            } else {
                adapter.setList(it)
            }
        })

        showLoading()
        mCashRecordViewModel.getCashApplyRecord()
    }

    class CashRecordAdapter: BaseQuickAdapter<CashApplyRecordRes, BaseViewHolder>(R.layout.item_cash_record) {
        override fun convert(helper: BaseViewHolder, item: CashApplyRecordRes) {
            // The amount is treated as hundredths: the divisor 100 carries scale 2, and because
            // division by 100 always terminates the exact quotient is kept, so 12345 becomes
            // 123.45 before conversion to Double.
            val amount = BigDecimal(item.cash_amount).divide(BigDecimal(100).setScale(2,RoundingMode.DOWN)).toDouble()
            // only the last four digits of the account are shown
            val accountNo = item.account_no
            val count = 4
            // For an account number 6222001234 the length is 10, start is 6, and the title shows
            // 1234.
            val start  = accountNo.length-count
            val end = accountNo.length

            helper.setText(R.id.tv_title,"提现到:${item.account_org_name}(${accountNo.substring(start,end)})")
                .setText(R.id.tv_cash_value,"-￥ $amount")
                .setText(R.id.tv_record_time,item.create_time)
                .setText(R.id.tv_cash_apply_status,item.status.getCashApplyStatus())
        }
    }
}
