/*
 * On click, flips a goods item's selection, stores it on the item, redraws that row and refreshes
 * the fragment's selection summary.
 */
package com.velmero.app.ui.shopping

import android.view.View
import android.widget.LinearLayout
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dalsazo.entity.net.res.GoodsRes

/**
 * Toggles the selection of a single goods item.
 */
internal class FavoriteListSelectClickListener(
    private val goodsRes: GoodsRes,
    private val adapter: FavoriteListFragment.FavoriteListAdapter,
    private val llDynamicLayout: LinearLayout,
    private val helper: BaseViewHolder
) : View.OnClickListener {

    override fun onClick(v: View) {
        // Unlike the group toggle, this does not check stock, so out-of-stock goods can be
        // selected one at a time.
        v.isSelected = !v.isSelected
        goodsRes.selected = v.isSelected
        adapter.notifyItemChanged(helper.adapterPosition)
        adapter.fragment.updateSelectInfoUI()
    }

}
