/*
 * Hosts two after-sales list tabs. Each tab is a ShopAfterSalesListFragment given a status code, 1
 * or 2, through its arguments. The fragments are paired by position with the two string-resource
 * titles in a ViewPagerAdapter, which the tab layout then binds to.
 */
package com.velmero.app.ui.my.after.shop

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.velmero.app.R
import com.dalsazo.core.base.BaseActivity
import com.dalsazo.core.base.ViewPagerAdapter
import kotlinx.android.synthetic.main.activity_shop_after_sales.*

class ShopAfterSalesActivity : BaseActivity() {
    override fun initView() {
        mActionbar?.setCenterText("我的售后")
        val titleList: MutableList<String> = mutableListOf()
        titleList.add(getString(R.string.str_after_sales_await))
        titleList.add(getString(R.string.str_after_sales_completed))

        val fragmentList = arrayListOf<Fragment>()
        fragmentList.add(getStatusTypeFragment(1))
        fragmentList.add(getStatusTypeFragment(2))

        val adapter = ViewPagerAdapter(supportFragmentManager, fragmentList, titleList)
        // With only two pages, a limit of 2 keeps both fragments in memory when switching tabs, so
        // neither rebuilds its list.
        vp_list.offscreenPageLimit = 2
        vp_list.adapter = adapter
        tb_after_sales_status.setupWithViewPager(vp_list)
    }

    // The status goes under INTENT_KEY in the arguments, and the fragment reads it back in its
    // initView.
    private fun getStatusTypeFragment(status: Int): ShopAfterSalesListFragment {
        val fragment = ShopAfterSalesListFragment()
        val bundle = Bundle()
        bundle.putInt(ShopAfterSalesListFragment.INTENT_KEY, status)
        fragment.arguments = bundle
        return fragment
    }

    override fun getLayoutId(): Int = R.layout.activity_shop_after_sales
}
