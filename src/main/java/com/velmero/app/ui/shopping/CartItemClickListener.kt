/*
 * Tapping a cart item flips its selected state on the view, copies that state onto the goods
 * record, redraws the row and refreshes the fragment's selection summary.
 */
package com.velmero.app.ui.shopping

import android.view.View
import android.widget.LinearLayout
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dalsazo.entity.net.res.GoodsRes

internal class CartItemClickListener(
    private val goodsRes: GoodsRes,
    private val adapter: ShoppingCartListFragment.ShoppingCartAdapter,
    private val llDynamicLayout: LinearLayout,
    private val helper: BaseViewHolder
) : View.OnClickListener {
    override fun onClick(view: View) {
        view.isSelected = !view.isSelected
        goodsRes.selected = view.isSelected
        adapter.notifyItemChanged(helper.adapterPosition)
        adapter.fragment.updateSelectInfoUI()
    }
}
