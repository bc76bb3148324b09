package com.velmero.app.staff.customer.handle

import com.velmero.app.R
import com.dalsazo.core.base.BaseFragment

/**
 * Inflates the layout only; initView sets nothing up.
 */
class HandledCustomerFragment : BaseFragment() {

    override fun getLayoutId(): Int {
        return R.layout.fragment_handled_customer
    }

    override fun initView() {

    }
}
