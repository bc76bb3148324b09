/*
 * Caps the count chosen in the cart dialog at the goods' stock, with a tip when it is exceeded.
 */
package com.velmero.app.ui.home

import com.dalsazo.core.utils.DDLog
import com.dalsazo.core.widget.CountClickView

internal class ShoppingCountAfterListener(
    private val shoppingView: HomeFragment.ShoppingView, private val countButtonView: CountClickView) : CountClickView.OnClickAfterListener {
    override fun onAfter(value: Int) {
        DDLog.i("onAfter value:${value},goodsRes:${shoppingView.goodsRes}")
        // Counts of 1 or less skip the stock check.
        if (value <= 1) return
        if (value > shoppingView.goodsRes!!.stock) {
            shoppingView.homeFragment.onTip("库存数量有限")
            // Steps back one, so with stock 5 a value of 6 resets to 5.
            countButtonView.setCurrCount(value - 1)
        }
    }

    override fun onMin() {}
}
