/*
 * Handles taps in the first-level category list. It toggles that item's selection and loads its
 * children into the second-level adapter.
 */
package com.velmero.app.seller.goods.ope

import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.velmero.app.R
import com.velmero.app.ui.category.CategoryAdapter
import com.dalsazo.entity.dao.CategoryTree

class CategoryOneItemClickListener(
    private val categoryTwoAdapter: CategoryAdapter
) : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val selectItem = (adapter.data as List<CategoryTree>).firstOrNull { it.selected }
        val clickItem = adapter.data[position] as CategoryTree
        if (selectItem != null && clickItem != selectItem) {
            selectItem.selected = false
        }
        // This toggles. Tapping the selected item deselects it, yet its children still load below.
        clickItem.selected = !clickItem.selected
        adapter.notifyDataSetChanged()
        val childList = clickItem.childList
        if (childList.isNullOrEmpty()) {
            // With no children, the second list is cleared and shows the empty layout.
            categoryTwoAdapter.setEmptyView(R.layout.layout_empty)
            categoryTwoAdapter.setList(null)
        } else {
            // Sets parentId on each child, which CategoryTwoItemClickListener uses to find the
            // parent again.
            childList.forEach { it.parentId = clickItem.id }
            categoryTwoAdapter.removeEmptyView()
            categoryTwoAdapter.setList(childList)
        }
    }
}
