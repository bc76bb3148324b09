/*
 * Shows a paged goods list with an ad header, a category drawer, and a filter and sort bar that is
 * shown over the list while the header's own copy is scrolled out of reach. Filter menus, tag
 * toggles, sort taps, search and the pull gestures all change mConditions or the reused
 * mGetGoodsReq map, then go through requestStatus. requestStatus either starts a request on
 * HomeViewModel or, once a page has arrived, ends the loading state and records where the next
 * page begins. Pages come back through LiveData observers that replace or append the adapter data
 * depending on mNeedClearData. Item taps open detail, seller and shop screens, swap one row for
 * another grade of the same goods, or open a bottom popup for adding to the cart, with attribute
 * names read from lists held on the companion object.
 */
package com.velmero.app.ui.home

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.createViewModelLazy
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.velmero.app.R
import com.velmero.app.share.ShareViewModel
import com.velmero.app.ui.category.GoodsCategoryFragment
import com.velmero.app.ui.home.adapter.GoodsAdapter
import com.velmero.app.ui.home.details.FlowerDetailsActivity
import com.velmero.app.ui.home.more.MoreSellerActivity
import com.velmero.app.ui.home.shop.SellerShopActivity
import com.google.gson.Gson
import com.dalsazo.core.base.BaseFragment
import com.dalsazo.core.utils.DDLog
import com.dalsazo.core.widget.CountClickView
import com.dalsazo.core.widget.MyDrawerLayout
import com.dalsazo.core.widget.flowlayout.TagFlowLayout
import com.dalsazo.entity.dao.CategoryAttrs
import com.dalsazo.entity.dao.CategoryTree
import com.dalsazo.entity.net.res.AttachParamsRes
import com.dalsazo.entity.net.res.GoodsRes
import com.dalsazo.entity.normal.GoodsConditions
import com.dalsazo.entity.normal.SortType
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.interfaces.OnSelectListener
import com.lxj.xpopup.util.XPopupUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout

import java.math.BigDecimal
import java.net.URLEncoder
import java.util.HashMap
import kotlin.jvm.internal.Ref

class HomeFragment : BaseFragment(), OnItemChildClickListener, OnItemClickListener,
    View.OnClickListener {
    val mHomeViewModel: HomeViewModel by createViewModelLazy(HomeViewModel::class, ViewModelStoreProducer(FragmentOwnerProducer(this)))
    /**
     * Created in initBannerUI and added as the adapter header; every filter and sort change made
     * in this fragment is also passed to it, so the header's controls and the fixed bar show the
     * same labels.
     */
    private lateinit var mHeaderView: HeaderLayout
    /**
     * True while a new query is in flight, so the next page replaces the list instead of being
     * appended; set by refresh and by requestStatus(true, ...), and cleared by
     * requestStatus(false, ...) once a result has been handled.
     */
    private var mNeedClearData = false
    /**
     * Screen y of the fixed bar, re-read whenever the list's scroll state changes and compared
     * with the header's distance in onScrolled.
     */
    private var fixViewY: Int = 0
    /**
     * The filter and sort bar inside ll_fix; all bar views below are found under it, and the
     * scroll listener shows or hides it.
     */
    private lateinit var mFixView: ViewGroup

    private lateinit var mTvColorSelect: TextView
    private lateinit var mTvGradeSelect: TextView

    /**
     * Fixed tag texts for the common section of SelectColorView; unlike the category colours this
     * list is neither loaded nor de-duplicated.
     */
    val mCommonColorList = arrayOf(
        "粉色",
        "绿色",
        "香槟",
        "白色",
        "红色",
        "蓝色",
        "浅紫",
        "紫色",
        "咖啡",
        "粉红",
        "浅粉",
        "双色粉",
        "橙色",
        "暗红",
        "金色"
    )

    private lateinit var mTvMatureSelect: TextView
    private lateinit var mTvLabelSelect: TextView
    private lateinit var mTvPltRecommend: TextView
    private lateinit var mTvNewProduct: TextView
    private lateinit var mTvPriceSort: TextView
    private lateinit var mTvSalesSort: TextView
    private lateinit var mTvGradeSort: TextView
    private lateinit var mTvStockSort: TextView
    /**
     * Label menu entries; the label handler treats index 0 as clearing the label, and any other
     * entry is sent as its own text in the tags.
     */
    private val mSelectLabelList = arrayOf("不限", "精品", "包赔")

    /**
     * Offset of the next page to request; reset to 0 by every new query and set to the adapter's
     * item count after each page arrives.
     */
    private var mCurrentStartNum = 0

    /**
     * One map reused for every list request: requestStatus(true, ...) writes all keys, while
     * refresh and load more change only "start" and resend the rest as last written.
     */
    private val mGetGoodsReq: HashMap<String, String> = HashMap()
    /**
     * Filter state serialized to JSON and URL-encoded into each list request; menus, toggles and
     * search change it in place and never replace it.
     */
    private val mConditions = GoodsConditions(
        null,
        null,
        0,
        0,
        null,
        null
    )

    /**
     * Shared by all four sort columns; true is sent as sort=0 and false as sort=1, and handleSort
     * flips it once per tap.
     */
    private var mSortAcs = true
    /**
     * Last sort attribute sent; requestStatus updates it, so retries and filter changes keep the
     * column chosen in handleSort.
     */
    private var mSortAttr = SortType.SORT_TYPE_OF_PRICE

    /**
     * Binds the fixed bar's views and routes their clicks to onClick; these lateinit fields must
     * be bound before onClick, handleSort or the scroll listener touch them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mFixView = view.findViewById(R.id.ll_fix)
        mTvColorSelect = mFixView.findViewById(R.id.tv_color_select)
        mTvColorSelect.setOnClickListener(this)
        mTvGradeSelect = mFixView.findViewById(R.id.tv_grade_select)
        mTvGradeSelect.setOnClickListener(this)
        mTvMatureSelect = mFixView.findViewById(R.id.tv_mature_select)
        mTvMatureSelect.setOnClickListener(this)
        mTvLabelSelect = mFixView.findViewById(R.id.tv_label_select)
        mTvLabelSelect.setOnClickListener(this)
        mTvPltRecommend = mFixView.findViewById(R.id.tv_plt_recommend)
        mTvPltRecommend.setOnClickListener(this)
        mTvNewProduct = mFixView.findViewById(R.id.tv_new_product)
        mTvNewProduct.setOnClickListener(this)
        mTvPriceSort = mFixView.findViewById(R.id.tv_price_sort)
        mTvPriceSort.setOnClickListener(this)
        mTvSalesSort = mFixView.findViewById(R.id.tv_sales_sort)
        mTvSalesSort.setOnClickListener(this)
        mTvGradeSort = mFixView.findViewById(R.id.tv_grade_sort)
        mTvGradeSort.setOnClickListener(this)
        mTvStockSort = mFixView.findViewById(R.id.tv_stock_sort)
        mTvStockSort.setOnClickListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    /**
     * Requests the account info, wires the category drawer and search, then builds the header and
     * the list; initRecycleView ends by requesting the first page.
     */
    override fun initView() {
        mHomeViewModel.getUserAccountInfo()
        // Toggles the start drawer: closes it when open and opens it otherwise.
        requireView().findViewById<TextView>(R.id.tv_select_category).setOnClickListener {
            if (requireView().findViewById<MyDrawerLayout>(R.id.drawer_layout)
                    .isDrawerOpen(Gravity.START)
            ) {
                requireView().findViewById<MyDrawerLayout>(R.id.drawer_layout)
                    .closeDrawer(Gravity.START)
            } else {
                requireView().findViewById<MyDrawerLayout>(R.id.drawer_layout)
                    .openDrawer(Gravity.START)
            }
        }
        // The category list is placed into the drawer's nav_category container under CATEGORY_TAG.
        childFragmentManager.beginTransaction().replace(
            R.id.nav_category,
            GoodsCategoryFragment(),
            CATEGORY_TAG
        ).commit()
        // A true value from the shared ShareViewModel closes the drawer, so a view holding that
        // model can close the drawer without a reference to this fragment; false is ignored.
        getAppViewModelProvider()[ShareViewModel::class.java].getCloseDrawerValue()
            .observe(this) {
                DDLog.e("HomeFragment getCloseDrawerValue it:$it")
                if (it) {
                    requireView().findViewById<MyDrawerLayout>(R.id.drawer_layout)
                        .closeDrawer(Gravity.START)
                }
            }

        // The search button goes through onClick, which reads the search text into the keywords.
        requireView().findViewById<ImageView>(R.id.iv_start_search).setOnClickListener(this)

        initBannerUI()
        initRecycleView()
    }

    /**
     * The observer is registered before getAdList is called, and each ad list that arrives is
     * handed to the header.
     */
    private fun initBannerUI() {
        mHeaderView = HeaderLayout(this@HomeFragment)
        mHomeViewModel.adListValue.observe(this) {
            mHeaderView.setAdList(it)
        }
        mHomeViewModel.getAdList()
    }

    /**
     * Sets up paging, the adapter, the fixed-bar scroll logic and all result observers, then asks
     * for the first page.
     */
    private fun initRecycleView() {
        // Pull to refresh starts again from offset 0 and marks the list for replacement, reusing
        // the sort, filter and page size already in mGetGoodsReq; unlike requestStatus it shows no
        // loading dialog.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            mCurrentStartNum = 0
            mNeedClearData = true
            mGetGoodsReq["start"] = mCurrentStartNum.toString()
            mHomeViewModel.getGoodsList(mGetGoodsReq)
        }
        // Load more asks from mCurrentStartNum, the item count recorded by the last result, and
        // leaves mNeedClearData false so the page is appended.
        requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener {
            mGetGoodsReq["start"] = mCurrentStartNum.toString()
            mHomeViewModel.getGoodsList(mGetGoodsReq)
        }
        // mContext must be non-null here or the !! throws.
        val goodsAdapter = GoodsAdapter(mContext!!, false)
        requireView().findViewById<RecyclerView>(R.id.rcv_flower_list).apply {
            layoutManager = LinearLayoutManager(mContext)
            adapter = goodsAdapter
        }
        goodsAdapter.apply {
            // Lets the header stay visible above the empty layout when the list has no items.
            headerWithEmptyEnable = true
            setOnItemClickListener(this@HomeFragment)
            setOnItemChildClickListener(this@HomeFragment)
            addHeaderView(mHeaderView)
            setEmptyView(R.layout.layout_empty)
            // Tapping the empty view repeats the query with the current sort and filters from
            // mCurrentStartNum, marking the list for replacement.
            emptyLayout?.setOnClickListener {
                requestStatus(
                    true,
                    mSortAcs,
                    mSortAttr,
                    mCurrentStartNum
                )
            }
        }

        // Shows the fixed filter bar once the header has scrolled past its position
        requireView().findViewById<RecyclerView>(R.id.rcv_flower_list).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {

            // Re-reads the bar's y on screen each time the scroll state changes, so onScrolled
            // compares against a recent position.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val location = IntArray(2)
                mFixView.getLocationOnScreen(location)
                fixViewY = location[1]
            }

            // While the header's distance is below the stored bar y, the fixed bar is shown;
            // otherwise it is moved back to y 0 and hidden.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (mHeaderView.getDistanceY() < fixViewY) {
                    mFixView.visibility = View.VISIBLE
                } else {
                    mFixView.y = 0f
                    mFixView.visibility = View.GONE
                }
            }

        })

        // Category data arrives through these observers; the grade and maturity menus and
        // ShoppingView read the matching companion lists.
        mHomeViewModel.attachParamsResValue.observe(this, AttachParamsObserver)
        mHomeViewModel.categoryColorsValue.observe(this, CategoryColorObserver)
        mHomeViewModel.categoryTreeValue.observe(this, CategoryTreeObserver)
        mHomeViewModel.categoryAttrsValue.observe(this, CategoryAttrsObserver)
        // A new query replaces the list, even with an empty or null page, while a load more only
        // appends a non-empty page. For example, 20 items plus a page of 10 gives 30, and 30
        // becomes the next start.
        mHomeViewModel.goodsResValue.observe(this) {
            if (mNeedClearData) {
                goodsAdapter.setList(it)
            } else {
                if (!it.isNullOrEmpty()) {
                    goodsAdapter.addData(it)
                }
            }
            requestStatus(false, mSortAcs, mSortAttr, goodsAdapter.data.size)
        }
        // Answer to a grade swap on one row: null shows a tip that the seller has no goods of this
        // grade; otherwise the goods at the stored position are replaced.
        mHomeViewModel.shopGoodResValue.observe(this) {
            dismissLoading()
            if (it == null) {
                onTip("该供应商暂无此等级")
            } else {
                goodsAdapter.setData(it.position, it.goodsRes)
            }
        }
        // On success the shared add-cart value is posted true, so other observers of
        // ShareViewModel can react, and a success tip is shown; otherwise a failure tip.
        mHomeViewModel.addShoppingCartValue.observe(this) {
            dismissLoading()
            val tips = if (it) {
                getAppViewModelProvider()[ShareViewModel::class.java].getAddShoppingCartValue()
                    .postValue(true)
                "添加成功"
            } else {
                "添加失败"
            }
            onTip(tips)
        }
        // First page: offset 0, the default ascending price sort, and the list marked for
        // replacement.
        requestStatus(true, mSortAcs, mSortAttr, mCurrentStartNum)
    }

    /**
     * Opens the detail screen with the tapped goods as an extra; the cast throws
     * ClassCastException if the item is not a GoodsRes.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val intent = Intent(mContext, FlowerDetailsActivity::class.java)
        intent.putExtra(FlowerDetailsActivity.INTENT_KEY, adapter.getItem(position) as GoodsRes)
        startActivity(intent)
    }

    /**
     * Routes taps on a row's child views by view id; each branch uses the GoodsRes at the tapped
     * position.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val goodInfo: GoodsRes = adapter.getItem(position) as GoodsRes
        when (view.id) {
            R.id.tv_more_seller -> {
                val intent = Intent(context, MoreSellerActivity::class.java)
                intent.putExtra(MoreSellerActivity.INTENT_KEY, goodInfo)
                startActivity(intent)
            }

            R.id.tv_grade -> {
                // Type-1 attributes feed this menu; only the grades whose cate_ids contain the id
                // of the goods' first sub category are listed, so an item without sub categories
                // looks up a null id.
                val tempList = mCategoryAttrsList.filter { it.type == 1 }
                // Only the grades that apply to the goods' first sub category are offered
                val gradeList: List<CategoryAttrs> =
                    tempList.filter { item ->
                        item.cate_ids.contains(goodInfo.cate_ids.childList?.firstOrNull()?.id)
                    }

                val selectItems: MutableList<String> = gradeList.map { it.name }.toMutableList()

                XPopup.Builder(context)
                    .atView(view)
                    .asAttachList(
                        selectItems.toTypedArray<String>(),
                        intArrayOf(),
                        OnSelectListener { index: Int, text: String ->
                            val grade_id = tempList.find { it.name == text }?.id
                            // The id is found by name in every type-1 attribute, not only the
                            // listed ones, so when two grades share a name the first one found
                            // wins.
                            showLoading()
                            val getShopGoodsReq: HashMap<String, String> = HashMap()
                            val conditions = GoodsConditions(
                                goodInfo.shop_id,
                                listOf(goodInfo.cate_ids),
                                grade_id,
                                0,
                                null,
                                null
                            )
                            // Asks for the first 10 goods with status 1 from the same shop,
                            // category and grade; position travels with the request so the answer
                            // replaces this row.
                            getShopGoodsReq["start"] = 0.toString()
                            getShopGoodsReq["num"] = 10.toString()
                            getShopGoodsReq["status"] = 1.toString()
                            getShopGoodsReq["conditions"] = URLEncoder.encode(
                                Gson().toJson(conditions),
                                "UTF-8"
                            )
                            mHomeViewModel.getShopGoods(
                                position,
                                getShopGoodsReq
                            )
                        })
                    .show()
            }

            // The enter-shop button and the seller name both open the seller's shop for this
            // goods.
            R.id.tv_enter_shopping, R.id.tv_seller_name -> {
                val intent = Intent(context, SellerShopActivity::class.java)
                intent.putExtra(SellerShopActivity.INTENT_KEY, goodInfo)
                startActivity(intent)
            }

            // Opens the add-to-cart popup for this goods, with moveUpToKeyboard turned off.
            R.id.iv_shopping -> {
                XPopup.Builder(context)
                    .moveUpToKeyboard(false)
                    .asCustom(ShoppingView(requireContext(), goodInfo))
                    .show()
            }

        }
    }

    /**
     * These lists belong to the class, not to one fragment, so every HomeFragment instance and
     * both inner popups read the same data, and it outlives any single view.
     */
    companion object {
        const val CATEGORY_TAG = "category_tag"
        val mAttachParamsList = ArrayList<AttachParamsRes>()
        val mCategoryColorList = ArrayList<String>()
        val mCategoryTreeList = ArrayList<CategoryTree>()
        val mCategoryAttrsList = ArrayList<CategoryAttrs>()
    }

    /**
     * Handles the fixed bar and the search button: menus and toggles change mConditions, then each
     * branch requests a fresh first page; sort taps go through handleSort.
     */
    override fun onClick(v: View?) {
        DDLog.e("HomeFragment onClick-->>v.id:${v?.id}")
        when (v?.id) {
            R.id.tv_color_select -> {
                XPopup.Builder(context)
                    .moveUpToKeyboard(false)
                    .asCustom(SelectColorView(requireContext()))
                    .show()
            }
            // Offers every type-1 attribute with "不限" inserted at index 0.
            R.id.tv_grade_select -> {
                val tempList = mCategoryAttrsList.filter { it.type == 1 }

                val selectItems: MutableList<String> = tempList.map { it.name }.toMutableList()
                selectItems.add(0, "不限")

                XPopup.Builder(context)
                    .atView(v)
                    .asAttachList(
                        selectItems.toTypedArray<String>(),
                        intArrayOf(),
                        OnSelectListener { index: Int, text: String ->
                            if (text != "不限") {
                                // A named grade sets its id and label; "不限" writes 0 and restores
                                // the label "等级". Either way the header gets the same text as the
                                // bar, and the list restarts from offset 0.
                                val grade_id = tempList.find { it.name == text }?.id
                                mConditions.grade_id = grade_id
                                mHeaderView.handleSelect(R.id.tv_grade_select, text)
                                mTvGradeSelect.text = text
                            } else {
                                mConditions.grade_id = 0
                                mHeaderView.handleSelect(R.id.tv_grade_select, "等级")
                                mTvGradeSelect.text = "等级"
                            }
                            mCurrentStartNum = 0
                            requestStatus(
                                true,
                                mSortAcs,
                                mSortAttr,
                                mCurrentStartNum
                            )
                        })
                    .show()
            }
            // Same flow as the grade menu, but with type-5 attributes, maturity_id and the default
            // label "成熟度".
            R.id.tv_mature_select -> {
                val tempList = mCategoryAttrsList.filter { it.type == 5 }

                val selectItems: MutableList<String> = tempList.map { it.name }.toMutableList()
                selectItems.add(0, "不限")

                XPopup.Builder(context)
                    .atView(v)
                    .asAttachList(
                        selectItems.toTypedArray<String>(),
                        intArrayOf(),
                        OnSelectListener { index: Int, text: String ->
                            if (text != "不限") {
                                val maturity_id = tempList.find { it.name == text }?.id
                                mConditions.maturity_id = maturity_id
                                mHeaderView.handleSelect(R.id.tv_mature_select, text)
                                mTvMatureSelect.text = text
                            } else {
                                mConditions.maturity_id = 0
                                mHeaderView.handleSelect(R.id.tv_mature_select, "成熟度")
                                mTvMatureSelect.text = "成熟度"
                            }
                            mCurrentStartNum = 0
                            requestStatus(
                                true,
                                mSortAcs,
                                mSortAttr,
                                mCurrentStartNum
                            )
                        })
                    .show()
            }
            // Tags are one "|"-joined string built from the label choice plus the two toggles,
            // whose state is read from the bar's isSelected.
            R.id.tv_label_select -> {
                XPopup.Builder(context)
                    .atView(v)
                    .asAttachList(
                        mSelectLabelList,
                        intArrayOf()
                    ) { index: Int, text: String ->
                        if (index == 0) {
                            // Clearing the label rebuilds tags from the toggles alone: both
                            // selected gives "平台推荐|产品上新", none gives null.
                            mConditions.tags = null
                            if (mTvPltRecommend.isSelected) {
                                mConditions.tags = "平台推荐"
                            }
                            if (mTvNewProduct.isSelected) {
                                mConditions.tags = if (mConditions.tags != null) {
                                    mConditions.tags + "|产品上新"
                                } else {
                                    "产品上新"
                                }
                            }
                            mHeaderView.handleSelect(R.id.tv_label_select, "标签")
                            mTvLabelSelect.text = "标签"
                        } else {
                            // The label comes first and the toggles follow, so "精品" with both
                            // toggles on gives "精品|平台推荐|产品上新".
                            mConditions.tags = text
                            if (mTvPltRecommend.isSelected) {
                                mConditions.tags = mConditions.tags + "|平台推荐"
                            }
                            if (mTvNewProduct.isSelected) {
                                mConditions.tags = mConditions.tags + "|产品上新"
                            }
                            mHeaderView.handleSelect(R.id.tv_label_select, text)
                            mTvLabelSelect.text = text
                        }
                        mCurrentStartNum = 0
                        requestStatus(
                            true,
                            mSortAcs,
                            mSortAttr,
                            mCurrentStartNum
                        )
                    }
                    .show()
            }
            // Flips this toggle, tells the header, then rebuilds tags from the label text and the
            // other toggle; the label counts as empty while the bar shows "标签".
            R.id.tv_plt_recommend -> {
                mTvPltRecommend.isSelected = !mTvPltRecommend.isSelected
                mHeaderView.handlePltRecommend(mTvPltRecommend.isSelected)
                val labelTxt =
                    if (mTvLabelSelect.text == "标签") null else mTvLabelSelect.text
                val newProductTxt =
                    if (mTvNewProduct.isSelected) "产品上新" else null
                // With this toggle on, it leads: label "包赔" plus new product gives "平台推荐|包赔|产品上新".
                // Off, the label is kept and "产品上新" is appended or used alone.
                if (mTvPltRecommend.isSelected) {
                    mConditions.tags = if (labelTxt != null) {
                        "平台推荐|$labelTxt"
                    } else {
                        "平台推荐"
                    }
                    if (newProductTxt != null) {
                        mConditions.tags = mConditions.tags + "|产品上新"
                    }
                } else {
                    mConditions.tags =
                        if (labelTxt != null) labelTxt.toString() else null
                    if (newProductTxt != null) {
                        mConditions.tags = if (mConditions.tags != null) {
                            mConditions.tags + "|产品上新"
                        } else {
                            "产品上新"
                        }
                    }
                }
                mCurrentStartNum = 0
                requestStatus(true, mSortAcs, mSortAttr, 0)
            }
            // Mirror of the recommend toggle for "产品上新"; when switched on, it leads the tags
            // string.
            R.id.tv_new_product -> {
                mTvNewProduct.isSelected = !mTvNewProduct.isSelected
                mHeaderView.handleNewProduct(mTvNewProduct.isSelected)
                val labelTxt =
                    if (mTvLabelSelect.text == "标签") null else mTvLabelSelect.text
                val pltRecommendTxt =
                    if (mTvPltRecommend.isSelected) "平台推荐" else null
                // Turning it on with label "精品" and recommend on gives "产品上新|精品|平台推荐"; off, the
                // label leads and "平台推荐" is appended if still selected.
                if (mTvNewProduct.isSelected) {
                    mConditions.tags = if (labelTxt != null) {
                        "产品上新|$labelTxt"
                    } else {
                        "产品上新"
                    }
                    mConditions.tags = if (pltRecommendTxt != null) {
                        mConditions.tags + "|平台推荐"
                    } else {
                        mConditions.tags
                    }
                } else {
                    mConditions.tags =
                        if (labelTxt != null) labelTxt.toString() else null
                    if (pltRecommendTxt != null) {
                        mConditions.tags = if (mConditions.tags != null) {
                            mConditions.tags + "|平台推荐"
                        } else {
                            "平台推荐"
                        }
                    }
                }
                mCurrentStartNum = 0
                requestStatus(true, mSortAcs, mSortAttr, 0)
            }
            R.id.tv_price_sort -> {
                handleSort(SortType.SORT_TYPE_OF_PRICE)
            }
            R.id.tv_sales_sort -> {
                handleSort(SortType.SORT_TYPE_OF_SALES)
            }
            R.id.tv_grade_sort -> {
                handleSort(SortType.SORT_TYPE_OF_GRADE)
            }
            R.id.tv_stock_sort -> {
                handleSort(SortType.SORT_TYPE_OF_STOCK)
            }
            // The search text is copied into keywords as is, empty text included, and the list
            // restarts from offset 0.
            R.id.iv_start_search -> {
                val searchContent =
                    requireView().findViewById<EditText>(R.id.et_search_content).text.toString()
                mConditions.keywords = searchContent
                mCurrentStartNum = 0
                requestStatus(true, mSortAcs, mSortAttr, 0)
            }
        }
    }

    /**
     * Highlights the tapped sort column and resets the other three to the normal colour and icon.
     * The tapped column flips mSortAcs and shows the arrow for the new direction, and one new
     * first-page request is sent with that sort.
     */
    private fun handleSort(sortType: Int) {
        if (sortType == SortType.SORT_TYPE_OF_PRICE) {
            mTvPriceSort.setTextColor(ContextCompat.getColor(mContext!!, R.color.color_FF6602))
            val drawable =
                ContextCompat.getDrawable(
                    mContext!!,
                    if (!mSortAcs) R.mipmap.home_list_sort_ascending_select else R.mipmap.home_list_sort_descending_select
                )
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            mTvPriceSort.setCompoundDrawables(drawable, null, null, null)
            // The icon was chosen from the value before this flip: starting from true, the
            // descending arrow is shown and false, sent as sort=1, becomes the new state.
            mSortAcs = !mSortAcs
        } else {
            mTvPriceSort.setTextColor(ContextCompat.getColor(mContext!!, R.color.color_101010))
            val drawable = ContextCompat.getDrawable(mContext!!, R.mipmap.home_list_sort_normal)
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            mTvPriceSort.setCompoundDrawables(drawable, null, null, null)
        }

        if (sortType == SortType.SORT_TYPE_OF_SALES) {
            mTvSalesSort.setTextColor(ContextCompat.getColor(mContext!!, R.color.color_FF6602))
            val drawable =
                ContextCompat.getDrawable(
                    mContext!!,
                    if (!mSortAcs) R.mipmap.home_list_sort_ascending_select else R.mipmap.home_list_sort_descending_select
                )
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            mTvSalesSort.setCompoundDrawables(drawable, null, null, null)
            mSortAcs = !mSortAcs
        } else {
            mTvSalesSort.setTextColor(ContextCompat.getColor(mContext!!, R.color.color_101010))
            val drawable = ContextCompat.getDrawable(mContext!!, R.mipmap.home_list_sort_normal)
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            mTvSalesSort.setCompoundDrawables(drawable, null, null, null)
        }

        if (sortType == SortType.SORT_TYPE_OF_STOCK) {
            mTvStockSort.setTextColor(ContextCompat.getColor(mContext!!, R.color.color_FF6602))
            val drawable =
                ContextCompat.getDrawable(
                    mContext!!,
                    if (!mSortAcs) R.mipmap.home_list_sort_ascending_select else R.mipmap.home_list_sort_descending_select
                )
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            mTvStockSort.setCompoundDrawables(drawable, null, null, null)
            mSortAcs = !mSortAcs
        } else {
            mTvStockSort.setTextColor(ContextCompat.getColor(mContext!!, R.color.color_101010))
            val drawable = ContextCompat.getDrawable(mContext!!, R.mipmap.home_list_sort_normal)
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            mTvStockSort.setCompoundDrawables(drawable, null, null, null)
        }

        // Written the other way round from the other columns, but it gives the same result: true
        // before the flip shows the descending arrow.
        if (sortType == SortType.SORT_TYPE_OF_GRADE) {
            mTvGradeSort.setTextColor(ContextCompat.getColor(mContext!!, R.color.color_FF6602))
            val drawable =
                ContextCompat.getDrawable(
                    mContext!!,
                    if (mSortAcs) R.mipmap.home_list_sort_descending_select else R.mipmap.home_list_sort_ascending_select
                )
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            mTvGradeSort.setCompoundDrawables(drawable, null, null, null)
            mSortAcs = !mSortAcs
        } else {
            mTvGradeSort.setTextColor(ContextCompat.getColor(mContext!!, R.color.color_101010))
            val drawable = ContextCompat.getDrawable(mContext!!, R.mipmap.home_list_sort_normal)
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            mTvGradeSort.setCompoundDrawables(drawable, null, null, null)
        }

        // For example, tapping price from the first ascending load sends sort_attr for price with
        // sort=1, and tapping sales next flips the shared flag back, sending sort=0.
        mCurrentStartNum = 0
        requestStatus(true, mSortAcs, sortType, 0)
        // The header gets the new direction before the column, so it can draw the same state as
        // the bar.
        mHeaderView.setSortAcs(mSortAcs)
        mHeaderView.handleSort(sortType)
    }

    /**
     * With isStart true it builds and sends a first-page or retry request; with false it closes
     * out a page that has arrived, and startNum becomes the next offset.
     */
    private fun requestStatus(
        isStart: Boolean,
        sortAcs: Boolean,
        @SortType sortAttr: Int,
        startNum: Int,
    ) {
        mSortAttr = sortAttr
        // Every key is rewritten so refresh and load more can resend this map with only "start"
        // changed; the page size is fixed at 10 and status at 1.
        if (isStart) {
            mNeedClearData = true
            showLoading()
            mGetGoodsReq["start"] = startNum.toString()
            mGetGoodsReq["num"] = 10.toString()
            mGetGoodsReq["status"] = 1.toString()
            mGetGoodsReq["sort_attr"] = sortAttr.toString()
            // Ascending is sent as 0 and descending as 1.
            mGetGoodsReq["sort"] = if (sortAcs) 0.toString() else 1.toString()
            mGetGoodsReq["conditions"] = URLEncoder.encode(
                Gson().toJson(mConditions),
                "UTF-8"
            )
            mHomeViewModel.getGoodsList(mGetGoodsReq)
        } else {
            // Called from the goods observer with the adapter's item count, which is why load more
            // continues from the end of the list.
            mCurrentStartNum = startNum
            dismissLoading()
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
            requireView().findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            mNeedClearData = false
        }
    }

    /**
     * Bottom sheet for picking colours from the fixed common list and the de-duplicated category
     * colours, with a text box over the full list.
     */
    @SuppressLint("ViewConstructor")
    inner class SelectColorView(context: Context) : BottomPopupView(context) {
        val homeFragment: HomeFragment get() = this@HomeFragment
        override fun getImplLayoutId(): Int {
            return R.layout.dialog_select_color
        }

        override fun onCreate() {
            super.onCreate()
            val inflater = LayoutInflater.from(context)
            // Mutable holders handed both to the selection listeners and to the confirm listener,
            // so a value one of them writes can be read by the other.
            val commonKeywords = Ref.ObjectRef<String>().apply { element = "" }
            val totalKeywords = Ref.ObjectRef<String>().apply { element = "" }
            findViewById<View>(R.id.tv_cancel).setOnClickListener(SelectColorDismissListener(this))
            findViewById<View>(R.id.tv_sure).setOnClickListener(SelectColorConfirmListener(this, commonKeywords, totalKeywords))

            val tflCommon = findViewById<TagFlowLayout>(R.id.tfl_common)
            tflCommon.onSelectListener = CommonColorSelectListener(this, commonKeywords)
            tflCommon.adapter = CommonColorTagAdapter(this, inflater, tflCommon, mCommonColorList)
            // The category colours may repeat, so duplicates are removed here. The selection
            // listener and the first adapter index this same list, which keeps positions aligned.
            val uniqueList = mCategoryColorList.distinct()

            // distinct keeps the first copy of each colour in its original order, and the same
            // list is given to the selection listener, the adapter and the search listener, so
            // their positions stay aligned.
            val tflAll = findViewById<TagFlowLayout>(R.id.tfl_all)
            tflAll.onSelectListener = TotalColorSelectListener(totalKeywords, uniqueList)
            tflAll.adapter = AllColorTagAdapter(inflater, tflCommon, uniqueList, uniqueList)

            findViewById<EditText>(R.id.et_search_content).setOnEditorActionListener(SearchColorEditorActionListener(uniqueList, tflAll, inflater, tflCommon, totalKeywords))
        }

        /**
         * Lets the sheet grow to the full window height.
         */
        override fun getMaxHeight(): Int {
            return (XPopupUtils.getWindowHeight(context) * 1.0f).toInt()
        }
    }

    /**
     * Bottom sheet showing one goods with a quantity stepper and an add-to-cart button.
     */
    @SuppressLint("ViewConstructor")
    inner class ShoppingView(context: Context, val goodsRes: GoodsRes) :
        BottomPopupView(context) {
        val homeFragment: HomeFragment get() = this@HomeFragment
        override fun getImplLayoutId(): Int {
            return R.layout.dialog_shopping
        }

        override fun onCreate() {
            super.onCreate()
            val ivFlower = findViewById<ImageView>(R.id.iv_flower)
            val tvFlowerName = findViewById<TextView>(R.id.tv_flower_name)
            val tvFlowerColor = findViewById<TextView>(R.id.tv_flower_color)
            val tvFlowerUnit = findViewById<TextView>(R.id.tv_flower_unit)
            val tvFlowerGrade = findViewById<TextView>(R.id.tv_flower_grade)
            val tvFlowerMature = findViewById<TextView>(R.id.tv_flower_mature)
            val tvFlowerBranchLength = findViewById<TextView>(R.id.tv_flower_branch_len)
            val tvSrcLocation = findViewById<TextView>(R.id.tv_flower_src_location)
            val tvMerit = findViewById<TextView>(R.id.tv_merit)
            val tvPrice = findViewById<TextView>(R.id.tv_price)
            val tvTotalSales = findViewById<TextView>(R.id.tv_total_sales)
            val tvStock = findViewById<TextView>(R.id.tv_stock)
            val ccvCountShopping = findViewById<CountClickView>(R.id.ccv_count_shopping)
            // The count range is 1 to the goods' stock; the limits are set before the starting
            // count of 1.
            ccvCountShopping.setMaxCount(goodsRes.stock)
            ccvCountShopping.setMinCount(1)
            ccvCountShopping.setAfterClickListener(ShoppingCountAfterListener(this, ccvCountShopping))
            ccvCountShopping.setCurrCount(1)
            findViewById<TextView>(R.id.tv_shopping).setOnClickListener(ShoppingCartConfirmListener(this, ccvCountShopping))

            // Shows the first image, or the default flower icon if loading fails.
            Glide.with(mContext!!).load(goodsRes.images[0].img_url)
                .error(R.mipmap.icon_flower_default).into(ivFlower)
            tvFlowerName.text = goodsRes.title
            val color =
                if (goodsRes.cate_ids.childList == null || goodsRes.cate_ids.childList.isEmpty()) {
                    "未知"
                } else {
                    val firstChild = goodsRes.cate_ids.childList[0]
                    if (firstChild.childList == null || firstChild.childList.isEmpty()) "未知" else firstChild.childList[0].name
                }
            // The colour is the name of the first child of the first sub category: a tree root →
            // rose → red shows "red", and a missing or empty level at either step shows "未知".
            tvFlowerColor.text = color
            // Each attribute name is found by id in the shared attribute list; an id with no match
            // gives null text.
            tvFlowerUnit.text = mCategoryAttrsList.find { it.id == goodsRes.spec_id }?.name
            tvFlowerGrade.text = mCategoryAttrsList.find { it.id == goodsRes.grade_id }?.name
            tvFlowerMature.text = mCategoryAttrsList.find { it.id == goodsRes.maturity_id }?.name
            tvFlowerBranchLength.text = mCategoryAttrsList.find { it.id == goodsRes.branch_id }?.name
            tvSrcLocation.text = goodsRes.city_name
            tvMerit.text = mCategoryAttrsList.find { it.id == goodsRes.merit_id }?.name
            // Price and premium are added and divided by 100, then cut to two decimals: 1250 plus
            // 99 gives 1349, shown as "13.49".
            tvPrice.text = (BigDecimal(goodsRes.price + goodsRes.premium_price).divide(
                BigDecimal(
                    100
                )
            )).setScale(2, BigDecimal.ROUND_DOWN).toString()
            tvTotalSales.text = "销量:${goodsRes.total_sales}"
            tvStock.text = "库存:${goodsRes.stock}"
        }

        override fun onShow() {
            super.onShow()
        }

        override fun onDismiss() {

        }

        /**
         * Limits the sheet to 85% of the window height.
         */
        override fun getMaxHeight(): Int {
            return (XPopupUtils.getWindowHeight(context) * .85f).toInt()
        }
    }
}
