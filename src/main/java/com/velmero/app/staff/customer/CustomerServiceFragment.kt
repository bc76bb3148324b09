/*
 * Runs the after-sales screen: a title bar, a two-tab strip and one container where one of two
 * child fragments is visible at a time. initView builds the tabs and fills the tag-keyed map, then
 * registers the tab listener and shows the pending child. Every later switch goes through
 * changeFragment, which adds a child to the container on first use and hides the other in the same
 * transaction.
 */
package com.velmero.app.staff.customer

import com.velmero.app.R
import com.velmero.app.staff.customer.handle.HandledCustomerFragment
import com.velmero.app.staff.customer.handle.PendingCustomerFragment
import com.google.android.material.tabs.TabLayout
import com.dalsazo.core.base.BaseFragment
import com.dalsazo.core.utils.DDLog
import com.dalsazo.core.widget.ActionBar

class CustomerServiceFragment : BaseFragment() {
    /**
     * Keyed by the two string-resource tags that are also used as fragment-manager tags.
     * changeFragment walks this map to decide what to show and hide, so any child not in it is
     * never hidden by a switch.
     */
    private val mFragmentMap = HashMap<String, BaseFragment>(2)

    override fun getLayoutId(): Int {
        return R.layout.fragment_customer
    }

    override fun initView() {
        requireView().findViewById<ActionBar>(R.id.action_bar).setLeftVisibility(false)
        requireView().findViewById<ActionBar>(R.id.action_bar).setCenterText("售后处理")
        requireView().findViewById<TabLayout>(R.id.tb_customer_status)
            .addTab(requireView().findViewById<TabLayout>(R.id.tb_customer_status).newTab().setText("待处理"))
        requireView().findViewById<TabLayout>(R.id.tb_customer_status)
            .addTab(requireView().findViewById<TabLayout>(R.id.tb_customer_status).newTab().setText("已处理"))
        // The tabs live in this fragment's own container, so its child manager holds them and
        // restores them after a recreation; the map then holds those.
        mFragmentMap[resources.getString(R.string.str_pending_customer)] =
            childFragmentManager.findFragmentByTag(resources.getString(R.string.str_pending_customer)) as BaseFragment? ?: PendingCustomerFragment()
        mFragmentMap[resources.getString(R.string.str_handled_customer)] =
            childFragmentManager.findFragmentByTag(resources.getString(R.string.str_handled_customer)) as BaseFragment? ?: HandledCustomerFragment()
        // The listener is registered after the tabs are added, so the first tab becoming selected
        // does not call changeFragment. The pending child is then shown by the direct call below.
        initListener()
        changeFragment(resources.getString(R.string.str_pending_customer))
    }

    private fun initListener() {
        requireView().findViewById<TabLayout>(R.id.tb_customer_status).addOnTabSelectedListener(object :
            TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Position 0 is the first tab added in initView. Any other position, and also a
                // null tab, selects the handled list.
                if (tab?.position == 0) {
                    changeFragment(resources.getString(R.string.str_pending_customer))
                } else {
                    changeFragment(resources.getString(R.string.str_handled_customer))
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
    }

    private fun changeFragment(tag: String) {
        val fragment: BaseFragment?
        val currentFragment = childFragmentManager.findFragmentByTag(tag)
        val ft = childFragmentManager.beginTransaction()
        // A child the manager already holds, for example one restored after recreation, is only
        // shown, because adding the same instance again would throw.
        if (currentFragment != null) {
            ft.show(currentFragment)
        } else {
            fragment = mFragmentMap[tag]
            if (fragment != null) {
                ft.add(R.id.fl_customer_container, fragment, tag)
            } else {
                DDLog.e("CustomerServiceFragment changeFragment tag:$tag error......")
            }
        }
        // With tag set to the pending tag, the pending entry is shown and the handled entry is
        // hidden. Both changes go into the transaction started above.
        for ((key, value) in mFragmentMap) {
            if (key == tag)
                ft.show(value)
            else
                ft.hide(value)
        }
        // commit schedules the transaction, so the switch takes effect on the main thread after
        // this call returns, not during it.
        ft.commit()
    }
}
