/*
 * Tapping a group's check box flips its selected state and copies that state onto the group and
 * its in-stock goods. It then redraws the group row and refreshes the fragment's selection
 * summary.
 */
package com.velmero.app.ui.shopping

import android.view.View
import android.widget.CheckBox
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dalsazo.core.utils.DDLog
import com.dalsazo.entity.normal.GroupGoods

internal class GroupSelectClickListener(
    private val adapter: ShoppingCartListFragment.ShoppingCartAdapter,
    private val item: GroupGoods,
    private val helper: BaseViewHolder
) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The cast requires this listener to be set only on a CheckBox; any other view throws
        // ClassCastException.
        val checkBox = view as CheckBox
        checkBox.isSelected = !checkBox.isSelected
        DDLog.i("radio_select_shopping_all it.isSelected:${checkBox.isSelected}")
        item.selected = checkBox.isSelected
        // Only goods that are in stock follow the group selection
        item.goodsList.forEach { goods ->
            if (goods.stock > 0) {
                goods.selected = checkBox.isSelected
            }
        }
        adapter.notifyItemChanged(helper.adapterPosition)
        adapter.fragment.updateSelectInfoUI()
    }

}
