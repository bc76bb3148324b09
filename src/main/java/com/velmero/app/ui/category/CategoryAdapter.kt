/*
 * Binds each category entry to a category_tree_item row, setting its name and copying its selected
 * flag onto the name view.
 */
package com.velmero.app.ui.category

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velmero.app.R
import com.dalsazo.entity.dao.CategoryTree

class CategoryAdapter :
    BaseQuickAdapter<CategoryTree, BaseViewHolder>(R.layout.category_tree_item) {


    override fun convert(helper: BaseViewHolder, item: CategoryTree) {
        // The flag is read only on rebind, so callers notify the adapter after changing it.
        helper.setText(R.id.tv_category_name, item.name)
            .getView<TextView>(R.id.tv_category_name)
            .isSelected = item.selected
    }
}
