/*
 * Shows a two-column category picker: the level-1 categories from the view model fill the left
 * list, and the children of the chosen one fill the right list. initView sets up the action bar,
 * registers the observer and only then starts loading, and handleShowCategoryTree builds both
 * adapters from the posted list. Selection lives in the selected flag of the shared entity
 * objects, not in separate state. The cancel button and a tap on a child both post true to the
 * close-drawer LiveData of ShareViewModel, and a tap on a child also opens MoreSellerActivity.
 */
package com.velmero.app.ui.category

import android.content.Intent
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.velmero.app.R
import com.velmero.app.share.ShareViewModel
import com.velmero.app.ui.home.more.MoreSellerActivity
import com.dalsazo.core.base.BaseFragment
import com.dalsazo.core.utils.DDLog
import com.dalsazo.core.widget.ActionBar
import com.dalsazo.entity.dao.CategoryTree

class GoodsCategoryFragment : BaseFragment() {


    override fun getLayoutId(): Int {
        return R.layout.fragment_filter_type
    }

    /**
     * Scoped to this fragment by viewModels, so it and its loaded list survive configuration
     * changes but not the fragment's removal.
     */
    private val mGoodsCategoryViewModel by viewModels<GoodsCategoryViewModel>()

    /**
     * Filled and emptied only by handleSelectOpe, which keeps it free of duplicates.
     */
    private val mSelectedCategoryList = mutableListOf<CategoryTree>()

    //是否显示顶部操作
    private var mShowActionBar = true

    override fun initView() {

        if (mShowActionBar) {
            requireView().findViewById<ActionBar>(R.id.actionbar).showBackImg(false)
            requireView().findViewById<ActionBar>(R.id.actionbar).setCenterText("商品分类")

            requireView().findViewById<ActionBar>(R.id.actionbar).setRightTextSize(14)
            requireView().findViewById<ActionBar>(R.id.actionbar).setRightTextColor(R.color.color_ffcc33)
            // Cancel only posts true to the close-drawer value; postValue delivers it on the main
            // thread whatever thread calls it.
            requireView().findViewById<ActionBar>(R.id.actionbar)
                .setRightText("取消", object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        getAppViewModelProvider().get(ShareViewModel::class.java).getCloseDrawerValue().postValue(
                            true
                        )
                    }

                })

        } else {

            requireView().findViewById<ActionBar>(R.id.actionbar).visibility = View.GONE
        }


        // The fragment is the lifecycle owner, so delivery stops once it is destroyed; the loading
        // indicator is dismissed whether or not the list is empty.
        mGoodsCategoryViewModel.getCategoryTreeValue().observe(this, object :
            Observer<List<CategoryTree>> {
            override fun onChanged(categoryTree: List<CategoryTree>?) {

                DDLog.e("GoodsCategoryFragment result:$categoryTree")
                dismissLoading()
                handleShowCategoryTree(categoryTree)
            }

        })

        showLoading()
        mGoodsCategoryViewModel.getCategoryTree()
    }

    private fun handleShowCategoryTree(cateList: List<CategoryTree>?) {
        // A null or empty list, which the view model posts when the database read gives nothing,
        // shows the empty view and builds no adapters.
        if (cateList == null || cateList.isEmpty()) {
            showEmptyView()
        } else {

            val categoryOneAdapter = CategoryAdapter()
            val categoryTwoAdapter = CategoryAdapter()

            // The view model posts only level-1 entries, so this filter keeps every one and index
            // 0 exists in this branch.
            val categoryOneList = cateList.filter {
                it.level == 1
            }

            val rcvCategoryOne = requireView().findViewById<RecyclerView>(R.id.rcv_category_one)
            rcvCategoryOne.layoutManager = LinearLayoutManager(mContext)
            rcvCategoryOne.adapter = categoryOneAdapter

            // The first top category starts selected, matching the right list, which is filled
            // with its children further down.
            categoryOneList[0].selected = true

            categoryOneAdapter.addData(categoryOneList)

            categoryOneAdapter.setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

                    // Single-choice toggle: with row 0 selected, tapping row 2 clears 0 and
                    // selects 2; tapping 2 again deselects it, yet its children still fill the
                    // right list.
                    val previousSelected =
                        (adapter.data as List<CategoryTree>).firstOrNull { it.selected }
                    val currentCategory = adapter.data[position] as CategoryTree

                    // 处理之前选中项
                    if (previousSelected != null && currentCategory != previousSelected) {
                        previousSelected.selected = false
                    }
                    currentCategory.selected = !currentCategory.selected

                    // Full refresh, because two rows can change in one tap.
                    adapter.notifyDataSetChanged()

                    val childCategoryList = currentCategory.childList

                    if (childCategoryList == null || childCategoryList.isEmpty()) {
                        categoryTwoAdapter.setList(null)
                        categoryTwoAdapter.setEmptyView(R.layout.layout_empty)
                    } else {
                        // removeEmptyView undoes the empty layout left by an earlier tap on a
                        // category without children.
                        categoryTwoAdapter.removeEmptyView()
                        categoryTwoAdapter.setList(childCategoryList)
                    }

                }
            }
            )

            val rcvCategoryTwo = requireView().findViewById<RecyclerView>(R.id.rcv_category_two)
            rcvCategoryTwo.layoutManager = LinearLayoutManager(mContext)
            rcvCategoryTwo.adapter = categoryTwoAdapter

            // The initial right list holds the children of the preselected first category; if it
            // has none, the list starts blank, without the empty layout used on later taps.
            val categoryTwoList = categoryOneList[0].childList
            if (!categoryTwoList.isNullOrEmpty()) {
                categoryTwoAdapter.addData(categoryTwoList)
            }

            categoryTwoAdapter.setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

                    //关闭左边的弹出菜单
                    getAppViewModelProvider().get(ShareViewModel::class.java).getCloseDrawerValue().postValue(
                        true
                    )

                    // Any other selected child is cleared and the tapped one is set false, so
                    // after a tap no row in the right list shows as selected.
                    val previousSelected =
                        (adapter.data as List<CategoryTree>).firstOrNull { it.selected }
                    val currentCategory = adapter.data[position] as CategoryTree

                    // 处理之前选中项
                    if (previousSelected != null && currentCategory != previousSelected) {
                        previousSelected.selected = false
                    }
                    currentCategory.selected = false

                    adapter.notifyDataSetChanged()

                    var targetCategoryTree: CategoryTree? = null //要搜索的最终目标

                    // cateList holds only level-1 entries, so this finds the parent of a
                    // right-list row, whose parent is level 1; if nothing matches, the static
                    // field below becomes null.
                    for (categoryTree in cateList) {
                        if (currentCategory.parentId == categoryTree.id) {
                            targetCategoryTree = categoryTree
                            break
                        }
                    }

                    var childList = listOf<CategoryTree>()
                    // A one-element list holding only the tapped child.
                    childList = childList.plus(currentCategory)

                    // The selection reaches MoreSellerActivity through this static field, not the
                    // intent, so it must be set before startActivity. It gets a copy holding just
                    // the tapped child, so the drawer's entry keeps all its children.
                    MoreSellerActivity.mSelectedCategoryTree = targetCategoryTree?.let {
                        CategoryTree(it.id, it.level, it.name, it.parentId, childList)
                    }

                    val intent = Intent(context, MoreSellerActivity::class.java)
                    // This is the same entry as currentCategory; its name is passed as the extra.
                    val color = categoryTwoAdapter.data[position]

                    DDLog.e("GoodsCategoryFragment -->>color:${color.name},position:$position")

                    intent.putExtra(MoreSellerActivity.COLOR_INTENT_KEY, color.name)
                    startActivity(intent)
                }
            }
            )
        }

    }

    /**
     * 用于对弹框内的次级分类的勾选处理
     */
    private fun handleSelectOpe(itemData: CategoryTree) {
        // Keeps the list in step with the entry's selected flag; adding an entry already listed or
        // removing an absent one returns early, and contains relies on the equals of CategoryTree.
        if (itemData.selected) {
            if (mSelectedCategoryList.contains(itemData)) return
            mSelectedCategoryList.add(itemData)
        } else {
            if (!mSelectedCategoryList.contains(itemData)) return
            mSelectedCategoryList.remove(itemData)
        }

    }

}
