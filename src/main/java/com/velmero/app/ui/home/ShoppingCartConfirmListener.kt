/*
 * On confirm, closes the cart dialog, shows loading and asks the home view model to add the
 * dialog's goods SKU at the chosen count.
 */
package com.velmero.app.ui.home

import android.view.View
import com.dalsazo.core.widget.CountClickView
import com.dalsazo.entity.net.req.ShoppingCartOpeReq

internal class ShoppingCartConfirmListener(private val shoppingView: HomeFragment.ShoppingView,  private val countButtonView: CountClickView) : View.OnClickListener {
    override fun onClick(v: View?) {
        shoppingView.dismiss()

        shoppingView.homeFragment.showLoading()
        // goodsRes must be set before this click, or the assertion throws after the dialog has
        // closed.
        shoppingView.homeFragment.mHomeViewModel.addShoppingCart(
            ShoppingCartOpeReq(
                shoppingView.goodsRes!!.sku_id,
                null,
                countButtonView.count
            )
        )
    }
}
