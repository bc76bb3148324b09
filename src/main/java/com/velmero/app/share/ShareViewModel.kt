/*
 * Holds one MutableLiveData per cross-screen event: closing the drawer, going to the main UI (an
 * Int), adding to the cart, refreshing the balance and a change of order status. Each getter hands
 * out the mutable object itself, so a caller can both observe it and set it; screens see the same
 * values only when they get this ViewModel from the same owner.
 */
package com.velmero.app.share

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * 定义共享的ViewModel
 */
class ShareViewModel: ViewModel() {

    // 关闭抽屉view
    private val mCloseDrawer: MutableLiveData<Boolean> = MutableLiveData<Boolean>()

    /**
     * Created with no initial value, so its value reads null until something sets it.
     */
    fun getCloseDrawerValue(): MutableLiveData<Boolean> {
        return mCloseDrawer
    }

    // 跳转到主界面
    private val mGotoMainUI: MutableLiveData<Int> = MutableLiveData<Int>()

    fun getGotoMainUIValue(): MutableLiveData<Int> {
        return mGotoMainUI
    }

    // 添加到购物车
    private val mAddShoppingCartValue: MutableLiveData<Boolean> = MutableLiveData<Boolean>()

    fun getAddShoppingCartValue(): MutableLiveData<Boolean> {
        return mAddShoppingCartValue
    }

    // 刷新当前用户余额
    private val mAccountBalanceValue: MutableLiveData<Boolean> = MutableLiveData<Boolean>()

    fun getAccountBalanceValue(): MutableLiveData<Boolean> {
        return mAccountBalanceValue
    }

    // 订单状态改变
    private val mOrderStatusChanged: MutableLiveData<Boolean> = MutableLiveData<Boolean>()

    fun getOrderStatusChanged(): MutableLiveData<Boolean> {
        return mOrderStatusChanged
    }

    companion object {
        const val FAVORITE_UI = 0
        const val SORTING_UI = 1
    }
}
