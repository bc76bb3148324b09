/*
 * Completes a category pick in the drawer's second-level list. Using the parentId set by
 * CategoryOneItemClickListener, it finds the parent in the first-level adapter. It stores a
 * parent-with-one-child tree as the activity request's cate_ids and copies the child's name into
 * the label and the request title.
 */
package com.velmero.app.seller.goods.ope

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.velmero.app.R
import com.velmero.app.ui.category.CategoryAdapter
import com.dalsazo.entity.dao.CategoryTree

class CategoryTwoItemClickListener(
    private val popup: OpeGoodsActivity.CategoryDrawerPopup,
    private val categoryOneAdapter: CategoryAdapter,
) : OnItemClickListener {
    /**
     * Single selection: any other selected item is cleared and the clicked one stays selected. It
     * then writes the choice into the activity's request and closes the drawer.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val selectItem = (adapter.data as List<CategoryTree>).firstOrNull { it.selected }
        val clickItem = adapter.data[position] as CategoryTree
        if (selectItem != null && clickItem != selectItem) {
            selectItem.selected = false
        }
        clickItem.selected = true
        adapter.notifyDataSetChanged()

        // This needs a first-level item whose id equals clickItem.parentId. If none exists, the !!
        // below throws.
        val parentItem = categoryOneAdapter.data.firstOrNull { it.id == clickItem.parentId }

        // A new CategoryTree is built so the request holds only the chosen child, leaving the
        // adapter's parent and its full child list unchanged.
        val reqCate = CategoryTree(parentItem!!.id, parentItem.level, parentItem.name, parentItem.parentId)
        reqCate.childList = arrayListOf(clickItem)

        popup.activity.mReq.cate_ids = reqCate
        val categoryValue = popup.activity.findViewById<TextView>(R.id.tv_category_value)
        categoryValue.text = clickItem.name
        popup.activity.mReq.title = clickItem.name
        popup.dismiss()
    }
}
