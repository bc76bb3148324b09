/*
 * Builds a three-tab after-sales screen. Each tab is a list fragment created with its own status
 * argument (0, 1, 2), in the same order as the tab titles. The fragments go into a ViewPager
 * through a shared adapter, and the TabLayout is bound to that pager.
 */
package com.velmero.app.ui.my.after.buyer

import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import com.velmero.app.R
import com.google.android.material.tabs.TabLayout
import com.dalsazo.core.base.BaseActivity
import com.dalsazo.core.base.ViewPagerAdapter

class BuyerAfterSalesActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_buyer_after_sales
    }

    override fun initView() {
        mActionbar?.setCenterText("我的售后")
        val titles = listOf<String>(
            getString(R.string.str_after_sales_all),
            getString(R.string.str_after_sales_await),
            getString(R.string.str_after_sales_completed)
        )
        val fragments = ArrayList<BuyerAfterSalesListFragment>()
        fragments.add(getStatusTypeFragment(0))
        fragments.add(getStatusTypeFragment(1))
        fragments.add(getStatusTypeFragment(2))
        // With three pages, a limit of 3 keeps every created page alive, so switching tabs does
        // not rebuild the lists.
        findViewById<ViewPager>(R.id.vp_list).offscreenPageLimit = 3
        findViewById<ViewPager>(R.id.vp_list).adapter = ViewPagerAdapter(
            supportFragmentManager,
            fragments, titles
        )
        findViewById<TabLayout>(R.id.tb_after_sales_status).setupWithViewPager(findViewById(
            R.id.vp_list
        ))
    }

    private fun getStatusTypeFragment(status:Int):BuyerAfterSalesListFragment {
        val fragment = BuyerAfterSalesListFragment()
        val bundle = Bundle()
        // This key must match the fragment's INTENT_KEY, which the fragment reads in initView.
        bundle.putInt("status_key",status)
        fragment.arguments = bundle
        return fragment
    }
}
