/*
 * Shows a trade summary screen filtered by a start date, an end date and a logistics level, and
 * reloads statistics from ShopStatisticsViewModel whenever any filter changes. The filter state
 * lives in the two date text views and mLogisticsType. Every request reads these three values at
 * the moment it is sent. Results come back through shopStatisticsResValue, whose observer ends the
 * loading and refresh indicators and hands the list to StatisticsAdapter. The adapter draws one
 * row per category and inflates one sub-view per goods item, turning ids into names through the
 * category and attribute lists held on HomeFragment.
 */
package com.velmero.app.ui.my.shop

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velmero.app.R
import com.velmero.app.ui.home.HomeFragment
import com.dalsazo.core.base.BaseActivity
import com.dalsazo.core.utils.Times
import com.dalsazo.entity.net.res.ShopStatisticsRes
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnSelectListener
import kotlinx.android.synthetic.main.activity_shop_statistics.*
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ShopStatisticsActivity : BaseActivity(),View.OnClickListener {

    private val mShopStatisticsViewModel:ShopStatisticsViewModel by viewModels()

    /**
     * The fields are zero-padded and ordered year, month, day, so comparing two formatted strings
     * gives the same order as comparing the dates; both pickers rely on this for their start/end
     * check.
     */
    private var mDateFormat:SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd",Locale.getDefault())

    // 9 stands for local pickup, the default selection
    private var mLogisticsType:Int = 9

    /**
     * Each picker is built on its first tap and then reused, so it reopens on the date chosen
     * last.
     */
    private var mSelectedStartTimeView: TimePickerView? = null

    private var mSelectedEndTimeView: TimePickerView? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_shop_statistics
    }

    override fun initView() {
        mActionbar?.setCenterText("交易汇总")
        // The start date is the yyyy-MM-dd part of what Times.getTimeWithDayAndHour returns for
        // now with -1 and 17; only that formatted text is sent.
        tv_select_start_date.text = mDateFormat.format(Times.getTimeWithDayAndHour(Date(),-1,17))
        tv_select_end_date.text = mDateFormat.format(Date())
        // This label must match the default mLogisticsType of 9, the second entry in the logistics
        // list.
        tv_select_logistic.text = "本地自提"
        tv_select_start_date.setOnClickListener(this)
        tv_select_end_date.setOnClickListener(this)
        tv_select_logistic.setOnClickListener(this)

        // Load-more is off because each request returns the whole list at once; pull-to-refresh
        // re-sends the current filters.
        refresh_layout.setEnableLoadMore(false)
        refresh_layout.setOnRefreshListener { mShopStatisticsViewModel.getShopStatistics(tv_select_start_date.text.toString(),tv_select_end_date.text.toString(),mLogisticsType) }

        rcv_list.apply {
            layoutManager = LinearLayoutManager(mContext)
        }

        val adapter = StatisticsAdapter()
        rcv_list.adapter = adapter

        // The header is added through the adapter so it scrolls with the rows and stays in place
        // when setList replaces them.
        val headView = LayoutInflater.from(mContext).inflate(R.layout.head_shop_statistics,null)
        adapter.addHeaderView(headView)

        adapter.setEmptyView(R.layout.layout_empty)
        // Tapping the empty view retries. showLoading comes first because only the result observer
        // dismisses it.
        adapter.emptyLayout?.setOnClickListener {
            showLoading()
            mShopStatisticsViewModel.getShopStatistics(tv_select_start_date.text.toString(),tv_select_end_date.text.toString(),mLogisticsType)
        }

        mShopStatisticsViewModel.tipValue.observe(this, Observer { onTip(it) })
        // Each delivered list replaces the adapter content outright, and the same path closes both
        // the loading dialog and the pull-to-refresh animation.
        mShopStatisticsViewModel.shopStatisticsResValue.observe(this, Observer {
            dismissLoading()
            refresh_layout.finishRefresh()
            adapter.setList(it)
        })

        // Initial load with the default dates and local pickup.
        showLoading()
        mShopStatisticsViewModel.getShopStatistics(tv_select_start_date.text.toString(),tv_select_end_date.text.toString(),mLogisticsType)

    }

    override fun onClick(v: View?) {
        // The clicked view is matched by equality against the synthetic view references.
        when(v){
            tv_select_start_date -> {
                showSelectStartTime()
            }
            tv_select_end_date -> {
                showSelectEndTime()
            }
            tv_select_logistic -> {
                showSelectLogistic()
            }
        }
    }

    private fun showSelectStartTime(){
        if (mSelectedStartTimeView == null) {
            mSelectedStartTimeView = TimePickerBuilder(mContext,
                OnTimeSelectListener { date, v ->
                    tv_select_start_date.text = mDateFormat.format(date)
                    // The new start date is written before the check. A start equal to the end
                    // compares as 0 and still loads; only a start after the end shows the tip and
                    // skips the request.
                    if(tv_select_start_date.text.toString().compareTo(tv_select_end_date.text.toString()) > 0){
                        onTip("起始日期要小于结束日期")
                    }else{
                        showLoading()
                        mShopStatisticsViewModel.getShopStatistics(tv_select_start_date.text.toString(),tv_select_end_date.text.toString(),mLogisticsType)
                    }
                })
                .setTimeSelectChangeListener {

                }
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .isDialog(true)
                .addOnCancelClickListener {  }
                .setItemVisibleCount(5)
                .setLineSpacingMultiplier(2.0f)
                .isAlphaGradient(true)
                .build()

            // In dialog mode the container is stretched to full width and pinned to the bottom.
            // The window then slides in from the bottom with a 0.3 dim behind it.
            val dialog = mSelectedStartTimeView!!.dialog
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
            params.leftMargin = 0
            params.rightMargin = 0
            val dialogContainer = mSelectedStartTimeView!!.dialogContainerLayout
            dialogContainer.layoutParams = params
            val window = dialog.window
            if (window != null) {
                window.setWindowAnimations(R.style.picker_view_slide_anim)
                window.setGravity(Gravity.BOTTOM)
                window.setDimAmount(0.3f)
            }
        }
        // The picker instance is non-null here, whether it was just built or built earlier.
        mSelectedStartTimeView!!.show()
    }

    private fun showSelectEndTime(){
        if (mSelectedEndTimeView == null) {
            mSelectedEndTimeView = TimePickerBuilder(mContext,
                OnTimeSelectListener { date, v ->
                    tv_select_end_date.text = mDateFormat.format(date)
                    // The same string comparison as the start picker, run after the end text is
                    // updated, so equal dates are accepted.
                    if(tv_select_start_date.text.toString().compareTo(tv_select_end_date.text.toString()) > 0){
                        onTip("结束日期要大于起始日期")
                    }else{
                        showLoading()
                        mShopStatisticsViewModel.getShopStatistics(tv_select_start_date.text.toString(),tv_select_end_date.text.toString(),mLogisticsType)
                    }
                })
                .setTimeSelectChangeListener {

                }
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .isDialog(true)
                .addOnCancelClickListener {  }
                .setItemVisibleCount(5)
                .setLineSpacingMultiplier(2.0f)
                .isAlphaGradient(true)
                .build()

            // The layout and window setup matches the start picker so both dialogs look the same.
            val dialog = mSelectedEndTimeView!!.dialog
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
            params.leftMargin = 0
            params.rightMargin = 0
            val dialogContainer = mSelectedEndTimeView!!.dialogContainerLayout
            dialogContainer.layoutParams = params
            val window = dialog.window
            if (window != null) {
                window.setWindowAnimations(R.style.picker_view_slide_anim)
                window.setGravity(Gravity.BOTTOM)
                window.setDimAmount(0.3f)
            }
        }
        mSelectedEndTimeView!!.show()
    }

    /**
     * The list position maps to the type sent: position 0 (no limit) gives 0 and position 1 gives
     * 9. Positions 2 to 9 give 1 to 8, so position 4 (level 3) gives 3.
     */
    private fun showSelectLogistic(){
        XPopup.Builder(context)
            .asBottomList("请选择物流等级", arrayOf("不限","本地自提","1级物流(货柜号1开头)","2级物流(货柜号2开头)","3级物流(货柜号3开头)","4级物流(货柜号4开头)","5级物流(货柜号5开头)","6级物流(货柜号6开头)","7级物流(货柜号7开头)","8级物流(货柜号8开头)"),
                OnSelectListener { position, text ->
                    tv_select_logistic.text = text
                    // local pickup (second entry) is sent as type 9, each level as its number
                    mLogisticsType = when(position){
                        0 -> 0
                        1 -> 9
                        else -> position - 1
                    }
                    showLoading()
                    mShopStatisticsViewModel.getShopStatistics(tv_select_start_date.text.toString(),tv_select_end_date.text.toString(),mLogisticsType)
                })
            .show()
    }

    /**
     * The adapter is an inner class so it can use the activity's mContext to inflate sub-views.
     */
    inner class StatisticsAdapter :
        BaseQuickAdapter<ShopStatisticsRes, BaseViewHolder>(
            R.layout.item_shop_statistics_list,
            null
        ) {

        init {
            addChildClickViewIds(R.id.tv_seller_name)
        }

        @SuppressLint("InflateParams")
        override fun convert(helper: BaseViewHolder, item: ShopStatisticsRes) {
            // The name is the first category whose id equals cate_id, or null when none matches.
            helper.setText(R.id.tv_type_name,HomeFragment.mCategoryTreeList.firstOrNull { it.id == item.cate_id }?.name)
            val dynamicLayout = helper.getView<LinearLayout>(R.id.ll_dynamic)
            // Holders are recycled, so old sub-views are removed first; otherwise each rebind
            // would append another set of item rows.
            dynamicLayout.removeAllViews()
            item.items?.forEach { dynamicItem ->
                val itemView = LayoutInflater.from(mContext).inflate(R.layout.dynamic_shop_statistics_item,null)
                itemView.findViewById<TextView>(R.id.tv_category).text = dynamicItem.goods_title
                // sku_cate_str is split on commas, and the third part is parsed as a category id
                // for the colour. With fewer than three parts the colour keeps the inflated
                // layout's default text.
                dynamicItem.sku_cate_str?.split(",")?.let {
                    if (it.size < 3) return@let
                    itemView.findViewById<TextView>(R.id.tv_color).text = HomeFragment.mCategoryTreeList.firstOrNull { category -> category.id == it[2].toInt() }?.name
                }
                // Each attribute is looked up by its own id in mCategoryAttrsList; a missing match
                // gives null and leaves that field blank.
                itemView.findViewById<TextView>(R.id.tv_grade).text = HomeFragment.mCategoryAttrsList.firstOrNull { it.id == dynamicItem.goods_attrs?.grade_id }?.name
                itemView.findViewById<TextView>(R.id.tv_mature).text = HomeFragment.mCategoryAttrsList.firstOrNull { it.id == dynamicItem.goods_attrs?.maturity_id }?.name
                itemView.findViewById<TextView>(R.id.tv_specs).text = HomeFragment.mCategoryAttrsList.firstOrNull { it.id == dynamicItem.goods_attrs?.spec_id }?.name
                itemView.findViewById<TextView>(R.id.tv_branch).text = HomeFragment.mCategoryAttrsList.firstOrNull { it.id == dynamicItem.goods_attrs?.branch_id }?.name
                itemView.findViewById<TextView>(R.id.tv_count).text = "${dynamicItem.count}"
                // prices are stored in cents
                itemView.findViewById<TextView>(R.id.tv_total_price).text = BigDecimal(dynamicItem.total_price!!).divide(BigDecimal(100)).setScale(2, BigDecimal.ROUND_DOWN).toString()
                // The unit price is the total divided by 100 × count, cut down to two decimals. A
                // total of 1000 with count 3 gives 1000/300 = 3.333, shown as 3.33. count must be
                // non-zero, since BigDecimal throws ArithmeticException on a zero divisor.
                itemView.findViewById<TextView>(R.id.tv_pre_price).text = BigDecimal(dynamicItem.total_price!!).divide(BigDecimal(100 * dynamicItem.count!!), 2, BigDecimal.ROUND_DOWN).setScale(2, BigDecimal.ROUND_DOWN).toString()
                // Sub-views are added in the order of item.items.
                dynamicLayout.addView(itemView)
            }
        }
    }

}
