/*
 * Reacts to each quantity change from a cart item's count widget. A value of zero or below becomes
 * a confirmed removal of the cart entry. A value above stock is rejected with a tip and the
 * counter is stepped back by one. Any other value shows loading and sends the new quantity to the
 * view model, bundled with the count view and goods record.
 */
package com.velmero.app.ui.shopping

import android.view.View
import android.widget.LinearLayout
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dalsazo.core.widget.CountClickView
import com.dalsazo.entity.net.req.ShoppingCartOpeReq
import com.dalsazo.entity.net.res.GoodsRes
import com.dalsazo.entity.normal.CombinationView
import com.dalsazo.entity.normal.UpdateShoppingCart
import com.lxj.xpopup.XPopup

class CartItemCountClickListener(
    private val cartItemView: View,
    private val goodsRes: GoodsRes,
    private val countView: CountClickView,
    private val adapter: ShoppingCartListFragment.ShoppingCartAdapter,
    private val llDynamicLayout: LinearLayout,
    private val helper: BaseViewHolder
) :
    CountClickView.OnClickAfterListener {
    override fun onAfter(value: Int) {
        if (value <= 0) {
            XPopup.Builder(adapter.context)
                .asConfirm("删除商品", "是否删除商品") {
                    adapter.fragment.showLoading()
                    adapter.fragment.mShoppingListViewModel.removeShoppingCart(
                        CombinationView(
                            llDynamicLayout,
                            cartItemView, helper.layoutPosition
                        ), ShoppingCartOpeReq(null, goodsRes.shoppingCartId, null)
                    )
                }.show()
            // Returning here keeps a removal from also sending a quantity update.
            return
        }
        // For example, with stock 5, a press that reaches 6 shows the tip and sets the counter
        // back to 5 without calling the view model.
        if (value > goodsRes.stock) {
            adapter.fragment.onTip("库存数量有限")
            countView.setCurrCount(value - 1)
            return
        }
        adapter.fragment.showLoading()
        adapter.fragment.mShoppingListViewModel.updateShoppingCart(
            UpdateShoppingCart(
                countView,
                value, goodsRes
            ), ShoppingCartOpeReq(null, goodsRes.shoppingCartId, value)
        )
    }

    /**
     * Does nothing when the minimum is reached.
     */
    override fun onMin() {
    }
}
