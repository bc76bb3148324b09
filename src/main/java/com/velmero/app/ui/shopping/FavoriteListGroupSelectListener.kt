/*
 * Handles clicks on a group checkbox by flipping its selected state and copying it to the group
 * and its in-stock goods, then redrawing the row and refreshing the fragment's selection summary.
 */
package com.velmero.app.ui.shopping

import android.view.View
import android.widget.CheckBox
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dalsazo.core.utils.DDLog
import com.dalsazo.entity.normal.GroupGoods

/**
 * Toggles the selection of a whole group; only goods in stock follow the group state.
 */
internal class FavoriteListGroupSelectListener(
    private val adapter: FavoriteListFragment.FavoriteListAdapter,
    private val item: GroupGoods,
    private val helper: BaseViewHolder
) : View.OnClickListener {

    override fun onClick(v: View) {
        val view = v as CheckBox
        view.isSelected = !view.isSelected
        DDLog.i("radio_select_shopping_all it.isSelected:${view.isSelected}")
        item.selected = view.isSelected
        for (goods in item.goodsList) {
            // Goods with zero or negative stock keep their previous selection, so a group can read
            // as selected while some of its goods are not.
            if (goods.stock > 0) goods.selected = view.isSelected
        }
        adapter.notifyItemChanged(helper.adapterPosition)
        adapter.fragment.updateSelectInfoUI()
    }
}
