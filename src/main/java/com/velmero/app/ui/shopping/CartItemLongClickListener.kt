/*
 * Long-pressing a cart item row asks the user to confirm removing the goods, naming its title. On
 * confirm, it shows loading and has the shopping-list view model remove the entry by its shopping
 * cart id. The item view, the dynamic layout and the row's current layout position go with the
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

internal class CartItemLongClickListener(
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
                    ShoppingCartOpeReq(
                        null,
                        goodsRes.shoppingCartId,
                        null
                    )
                )
            }
            .show()
        // Consumes the long press so the row's click handling does not also run.
        return true
    }
}
