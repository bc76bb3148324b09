/*
 * Binds strings to drop-down rows and shows a check icon on one row, whose position setCheckItem
 * stores before rebinding all rows.
 */
package com.dalsazo.core.widget.menu

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.dalsazo.core.R

class DropDownMenuAdapter(
    data: List<String>?
) : BaseQuickAdapter<String, BaseViewHolder>(R.layout.drop_down_menu_item, data?.toMutableList()) {


    /**
     * Starts at 0, so the first row shows the check until setCheckItem runs.
     */
    private var mCurrentSelectedItem = 0

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_content_item, item)
        holder.setVisible(R.id.iv_check_icon, mCurrentSelectedItem == holder.layoutPosition)
    }

   fun setCheckItem(position: Int) {
        this.mCurrentSelectedItem = position
        notifyDataSetChanged()
    }
}
