/*
 * Long-pressing a cart item's image opens a confirm dialog naming the goods title. Confirming
 * shows loading and asks the shopping-list view model to remove the entry by its shopping cart id.
 * The dynamic layout, the item view and the row's layout position are passed along with the
 * request as a CombinationView.
 */
package com.velmero.app.ui.shopping

import android.view.View
import android.widget.LinearLayout
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dalsazo.entity.net.req.ShoppingCartOpeReq
import com.dalsazo.entity.net.res.GoodsRes
import com.dalsazo.entity.normal.CombinationView
import com.lxj.xpopup.XPopup

internal class CartImageLongClickListener(
    private val goodsRes: GoodsRes,
    private val cartItemView: View,
    private val adapter: ShoppingCartListFragment.ShoppingCartAdapter,
    private val llDynamicLayout: LinearLayout,
    private val helper: BaseViewHolder
) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        XPopup.Builder(adapter.context)
            .asConfirm("删除", "确定要移除" + goodsRes.title + "吗？") {
                adapter.fragment.showLoading()
                adapter.fragment.mShoppingListViewModel.removeShoppingCart(
                    CombinationView(
                        llDynamicLayout,
                        cartItemView,
                        helper.layoutPosition
                    ),
                    ShoppingCartOpeReq(null, goodsRes.shoppingCartId, null)
                )
            }
            .show()
        // Returning true marks the long press as handled, so no ordinary click fires when the
        // finger lifts.
        return true
    }
}
