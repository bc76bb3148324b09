/*
 * Builds the sorting screen as four tabs in a ViewPager linked to a TabLayout. Each tab is a
 * SortStatusListFragment that gets an order status and a waiting flag through its arguments. The
 * titles and fragments are paired by index.
 */
package com.velmero.app.seller.sorting

import android.os.Bundle

import androidx.viewpager.widget.ViewPager

import com.velmero.app.R
import com.google.android.material.tabs.TabLayout
import com.dalsazo.core.base.BaseFragment
import com.dalsazo.core.base.ViewPagerAdapter
import com.dalsazo.entity.normal.OrderStatus

class SortingFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_sorting
    }

    override fun initView() {
        val titleList = listOf(getString(R.string.str_to_be_seated), getString(R.string.str_to_be_delivered), getString(R.string.str_delivered), getString(R.string.str_completed))

        val fragmentList = ArrayList<SortStatusListFragment>().apply {
            // The first two tabs both use the paid status and differ only by the waitInserted
            // flag, true and then false. Reordering these lines without reordering titleList
            // mislabels the tabs.
            add(getStatusTypeFragment(OrderStatus.ORDER_STATUS_TYPE_PAYED, true))
            add(getStatusTypeFragment(OrderStatus.ORDER_STATUS_TYPE_PAYED, false))
            add(getStatusTypeFragment(OrderStatus.ORDER_STATUS_TYPE_OF_DELIVERED, false))
            add(getStatusTypeFragment(OrderStatus.ORDER_STATUS_TYPE_OF_COMPLETED, false))
        }

        // requireView throws if the fragment has no view yet, so initView must run after the
        // layout is inflated.
        val viewPager = requireView().findViewById<ViewPager>(R.id.vp_list)
        // With four pages and a limit of four, every page is kept alive once created instead of
        // being rebuilt when the user swipes away.
        viewPager.offscreenPageLimit = fragmentList.size
        viewPager.adapter = ViewPagerAdapter(childFragmentManager, fragmentList, titleList)
        requireView().findViewById<TabLayout>(R.id.tb_after_sales_status).setupWithViewPager(viewPager)
    }

    private fun getStatusTypeFragment(status: Int, waitInserted: Boolean): SortStatusListFragment {
        val fragment = SortStatusListFragment()
        val bundle = Bundle()
        // These keys are how each list fragment receives its status and flag, so anything reading
        // them must use the same strings.
        bundle.putInt("status_key", status)
        bundle.putBoolean("wait_inserted_intent_key", waitInserted)
        fragment.arguments = bundle
        return fragment
    }

}
