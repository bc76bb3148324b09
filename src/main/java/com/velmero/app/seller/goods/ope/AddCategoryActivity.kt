/*
 * Lets a seller apply to supply more goods categories. On start it loads the category tree through
 * GoodsCategoryViewModel into mCategoryList, and a two-level drawer lets the user browse level-one
 * entries and toggle their children into mSelectedCategoryList. On commit the chosen children are
 * grouped under copies of their parents, the reason and agreement checkbox are checked, and
 * OpeCategoryReq goes to AddCategoryViewModel; a true result closes the screen. The drawer is
 * built on first open and then reused, and the selection list is a field, so choices persist
 * across openings.
 */
package com.velmero.app.seller.goods.ope

import android.content.Context
import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velmero.app.R
import com.velmero.app.seller.goods.record.ApplyRecordActivity
import com.velmero.app.ui.category.CategoryAdapter
import com.velmero.app.ui.category.GoodsCategoryViewModel
import com.dalsazo.core.activity.WebViewActivity
import com.dalsazo.core.base.BaseActivity
import com.dalsazo.core.utils.DDLog
import com.dalsazo.core.widget.ActionBar
import com.dalsazo.entity.dao.CategoryTree
import com.dalsazo.entity.net.req.OpeCategoryReq
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.lxj.xpopup.core.DrawerPopupView
import kotlinx.android.synthetic.main.activity_add_category.*

class AddCategoryActivity : BaseActivity(), View.OnClickListener {
    override fun getLayoutId(): Int {
        return R.layout.activity_add_category
    }

    private val mAddCategoryViewModel: AddCategoryViewModel by viewModels()
    private val mGoodsCategoryViewModel: GoodsCategoryViewModel by viewModels()
    private var mCategoryView: BasePopupView? = null
    // One request object reused for every commit; cate_ids and reason are overwritten on each
    // attempt.
    private val mReq = OpeCategoryReq(0, null, null)
    // Filled only by the category tree observer; read when the drawer builds its level-one list
    // and when commit looks up parents.
    private val mCategoryList = arrayListOf<CategoryTree>()
    // Level-two items currently toggled on, shared by the drawer's click handlers, its confirm
    // button and the commit grouping.
    val mSelectedCategoryList = mutableListOf<CategoryTree>()


    override fun initView() {
        mActionbar?.setCenterText("新增供货")
        mActionbar?.setRightText("申请记录") {
            startActivity(Intent(this@AddCategoryActivity, ApplyRecordActivity::class.java))
        }
        val text = SpannableString("《供货商服务协议》")
        // The span covers the whole agreement title, so any tap on it opens the web page.
        text.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebViewActivity.actionStart(
                    context,
                    "https://www.flowershop.example/manual/supplier-agreement.html?from=singlemessage"
                )
            }
        }, 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        tv_apply_server_pro.append(
            text
        )
        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpan.
        tv_apply_server_pro.movementMethod = LinkMovementMethod.getInstance()

        ll_select_type.setOnClickListener(this)
        tv_commit.setOnClickListener(this)

        mAddCategoryViewModel.getTipValue().observe(this) {
            onTip(it)
        }
        // Loading is dismissed for either result; only true shows the tip and finishes.
        mAddCategoryViewModel.getCreateCategoryValue().observe(this) {
            dismissLoading()
            if (it) {
                onTip("提交成功，请耐心等待审核")
                finish()
            }
        }
        mGoodsCategoryViewModel.getCategoryTreeValue().observe(this) {
            dismissLoading()
            mCategoryList.clear()
            mCategoryList.addAll(it)
        }
        // Shown here and dismissed by the category tree observer.
        showLoading()
        mGoodsCategoryViewModel.getCategoryTree()
    }

    override fun onClick(v: View) {
        when (v) {
            ll_select_type -> {
                if (mCategoryView == null) {
                    mCategoryView = XPopup.Builder(context).asCustom(CategoryDrawerPopup(context))
                }
                mCategoryView?.show()
            }
            tv_commit -> {
                // The summary text is set only by the drawer's confirm button, so an empty value
                // means nothing was selected at the last confirm.
                if (tv_select_type_category.text.isNullOrEmpty()) {
                    onTip("请选择您的供货品种")
                    return
                }
                // Group the selected sub-categories under a copy of their parent category
                val parentMap = mSelectedCategoryList.groupBy { it.parentId }
                // Example: selected A and B with parentId 5 and C with parentId 7 give {5:[A,B],
                // 7:[C]}, producing two parent copies with childList [A,B] and [C]; a parentId not
                // found among mCategoryList's top-level entries is dropped by mapNotNull.
                val reqList = parentMap.mapNotNull { entry ->
                    mCategoryList.find {
                        it.id == entry.key
                    }?.let {
                        // A new CategoryTree is built so assigning childList does not replace the
                        // children of the entry held in mCategoryList.
                        CategoryTree(
                            it.id,
                            it.level,
                            it.name,
                            it.parentId
                        ).apply {
                            childList = entry.value
                        }
                    }
                }
                // Assigned before the remaining checks, so a later failed check leaves it set but
                // unsent.
                mReq.cate_ids = reqList
                DDLog.e("AddCategoryActivity parentMap:${parentMap},reqList:${reqList}")
                if (et_details_des.text.isNullOrEmpty()) {
                    onTip("请输入申请理由")
                    return
                }
                mReq.reason = et_details_des.text.toString()
                if (!cb_agree.isChecked) {
                    onTip("请勾选我已读")
                    return
                }
                showLoading()
                mAddCategoryViewModel.createCategory(mReq)
            }
        }
    }

    // Inner so it can reach the activity's views and both category lists.
    inner class CategoryDrawerPopup(context: Context) :
        DrawerPopupView(context) {
        private lateinit var actionbar: ActionBar

        override fun getImplLayoutId(): Int {
            return R.layout.select_category_drawer
        }

        override fun onCreate() {
            super.onCreate()
            actionbar = findViewById(R.id.actionbar)
            actionbar.showBackImg(false)
            actionbar.setCenterText("商品分类")
            actionbar.setRightTextSize(14)
            actionbar.setRightTextColor(R.color.yellow)
            // Confirm rebuilds the summary from mSelectedCategoryList with names separated by two
            // spaces; an empty list clears the text, which then blocks commit.
            actionbar.setRightText("确定") {
                dismiss()
                var selectedTips = ""
                if (mSelectedCategoryList.isEmpty()) {
                    tv_select_type_category.text = ""
                } else {
                    mSelectedCategoryList.forEach {
                        selectedTips += "${it.name}  "
                    }
                    tv_select_type_category.text = selectedTips
                }
            }
            val categoryOneAdapter = CategoryAdapter()
            val categoryTwoAdapter = CategoryAdapter()
            // Computed once when the drawer is created, from whatever mCategoryList holds at that
            // moment.
            val levelOneList = mCategoryList.filter {
                it.level == 1
            }
            val rcvOne = findViewById<RecyclerView>(R.id.rcv_category_one)
            val rcvTwo = findViewById<RecyclerView>(R.id.rcv_category_two)
            val tvSelectedTip = findViewById<TextView>(R.id.tv_selected_tip)
            rcvOne.layoutManager = LinearLayoutManager(mContext)
            rcvOne.adapter = categoryOneAdapter
            categoryOneAdapter.addData(levelOneList)
            // Toggling a level-one entry only changes its highlight; it never enters
            // mSelectedCategoryList, and the right list switches to that entry's children or to
            // the empty view.
            categoryOneAdapter.setOnItemClickListener { adapter, _, position ->
                val data = adapter.data[position] as CategoryTree
                data.selected = !data.selected
                adapter.notifyDataSetChanged()
                val childList = data.childList
                if (childList.isNullOrEmpty()) {
                    categoryTwoAdapter.setEmptyView(R.layout.layout_empty)
                    categoryTwoAdapter.setList(null)
                } else {
                    categoryTwoAdapter.removeEmptyView()
                    categoryTwoAdapter.setList(childList)
                }
            }
            rcvTwo.layoutManager = LinearLayoutManager(mContext)
            rcvTwo.adapter = categoryTwoAdapter
            // The right list starts with the first level-one entry's children without marking that
            // entry selected.
            val childList = levelOneList.firstOrNull()?.childList
            if (!childList.isNullOrEmpty()) {
                categoryTwoAdapter.addData(childList)
            }
            // Flips the item, syncs mSelectedCategoryList, then rebuilds the tip as one bracketed
            // name per line.
            categoryTwoAdapter.setOnItemClickListener { adapter, _, position ->
                val item = adapter.data[position] as CategoryTree
                item.selected = !item.selected
                adapter.notifyDataSetChanged()
                handleSelectOpe(item)
                var str = ""
                mSelectedCategoryList.forEach {
                    str += "[${it.name}]\n"
                }
                tvSelectedTip.text = str
            }
        }

        /**
         * Keeps mSelectedCategoryList matching the item's selected flag; the contains checks stop
         * duplicate adds and removals of absent items.
         */
        fun handleSelectOpe(itemData: CategoryTree) {
            if (itemData.selected) {
                if (mSelectedCategoryList.contains(itemData)) {
                    return
                }
                mSelectedCategoryList.add(itemData)
            } else {
                if (!mSelectedCategoryList.contains(itemData)) {
                    return
                }
                mSelectedCategoryList.remove(itemData)
            }
        }
    }

}
