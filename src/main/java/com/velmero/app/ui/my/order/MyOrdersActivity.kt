/*
 * Shows the user's orders split across five status tabs, plus a date label that opens a bottom
 * picker. initView sets the label to today, builds one list fragment per tab with a status key in
 * its arguments, and binds the tab strip to the pager. The adapter pairs titles and fragments by
 * position, so both lists must keep the same order. Clicking the label builds the picker once and
 * reuses it afterwards, and picking a date only rewrites the label.
 */
package com.velmero.app.ui.my.order

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.velmero.app.R
import com.google.android.material.tabs.TabLayout
import com.dalsazo.core.base.BaseActivity
import com.dalsazo.core.base.ViewPagerAdapter

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MyOrdersActivity : BaseActivity(), View.OnClickListener {

    private var mSelectedTimeView: TimePickerView? = null
    /**
     * Gives a four-digit year, two-digit month and two-digit day, each followed by its Chinese
     * unit character; it is used for both the initial label and picked dates.
     */
    private var mDateFormat = SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault())

    override fun initView() {
        mActionbar?.setCenterText("我的订单")

        findViewById<TextView>(R.id.tv_select_date).text = mDateFormat.format(Date())
        findViewById<TextView>(R.id.tv_select_date).setOnClickListener(this)

        val titles = listOf(getString(R.string.str_all),
            getString(R.string.str_wait_pay),
            getString(R.string.str_to_be_delivered),
            getString(R.string.str_delivered_t),
            getString(R.string.str_completed))

        val fragments = ArrayList<OrderListFragment>()
        // Key 1000 marks the all-orders tab, and keys 1 to 4 follow the remaining titles in order;
        // each key is stored under status_key.
        fragments.add(getStatusTypeFragment(1000))
        fragments.add(getStatusTypeFragment(1))
        fragments.add(getStatusTypeFragment(2))
        fragments.add(getStatusTypeFragment(3))
        fragments.add(getStatusTypeFragment(4))

        val viewPager = findViewById<ViewPager>(R.id.vp_list)
        // A limit of 5 exceeds the four neighbours any page can have, so all five fragments stay
        // alive while tabs switch.
        viewPager.offscreenPageLimit = 5
        viewPager.adapter = ViewPagerAdapter(supportFragmentManager, fragments, titles)

        findViewById<TabLayout>(R.id.tb_order_status).setupWithViewPager(findViewById(R.id.vp_list))
    }

    override fun getLayoutId(): Int = R.layout.activity_order_list

    override fun onClick(v: View?) {
        if (v == findViewById<TextView>(R.id.tv_select_date)) {
            showSelectTime()
        }
    }

    private fun getStatusTypeFragment(key: Int): OrderListFragment {
        val fragment = OrderListFragment()
        val bundle = Bundle()
        bundle.putInt("status_key", key)
        fragment.arguments = bundle
        return fragment
    }

    private fun showSelectTime() {
        if (mSelectedTimeView == null) {
            mSelectedTimeView = TimePickerBuilder(this, object : OnTimeSelectListener {
                override fun onTimeSelect(date: Date, v: View?) {
                    findViewById<TextView>(R.id.tv_select_date).text = mDateFormat.format(date)
                }
            }).setTimeSelectChangeListener { }
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .isDialog(true)
                .addOnCancelClickListener { }.setItemVisibleCount(5)
                .setLineSpacingMultiplier(2f)
                .isAlphaGradient(true).build()

            val dialog: Dialog = mSelectedTimeView!!.dialog
            // Stretches the picker content across the full width and pins it to the bottom,
            // matching the bottom gravity set on the dialog window below.
            val params = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM)
            params.leftMargin = 0
            params.rightMargin = 0
            mSelectedTimeView!!.dialogContainerLayout.layoutParams = params
            val dialogWindow = dialog.window
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim) //修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM) //改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f) //设置灰度
            }
        }
        mSelectedTimeView!!.show()
    }

}
