/*
 * Shows a searchable, sortable, paged list of goods offered by different sellers, filtered by a
 * category id and/or a color keyword taken from the launching intent. The filter lives in
 * mConditions, and the request parameters live in the reused map mGetGoodsReq. requestStatus(true,
 * …) resets paging and asks MoreSellerViewModel for the first page. The goodsResValue observer
 * then replaces or appends adapter rows, depending on mNeedClearData, and calls
 * requestStatus(false, …) to store the row count as the next offset and stop the loading
 * indicators. Sort headers, search, the color picker and the empty view all restart from offset 0,
 * while row taps open a goods detail screen or a seller shop screen.
 */
package com.velmero.app.ui.home.more

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velmero.app.R
import com.velmero.app.ui.home.HomeFragment
import com.velmero.app.ui.home.details.FlowerDetailsActivity
import com.velmero.app.ui.home.shop.SellerShopActivity
import com.google.gson.Gson
import com.dalsazo.core.base.BaseActivity
import com.dalsazo.core.utils.DDLog
import com.dalsazo.core.widget.DrawableCenterTextView
import com.dalsazo.entity.dao.CategoryTree
import com.dalsazo.entity.net.res.GoodsRes
import com.dalsazo.entity.net.res.ShopGoodRes
import com.dalsazo.entity.normal.ShopGoodsConditions
import com.dalsazo.entity.normal.ShopInfo
import com.dalsazo.entity.normal.SortType
import com.lxj.xpopup.XPopup
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.math.BigDecimal
import java.net.URLEncoder

class MoreSellerActivity : BaseActivity(), View.OnClickListener, OnItemClickListener,
    OnItemChildClickListener {
    /**
     * INTENT_KEY names the extra both read in initView and written when starting the detail and
     * shop screens.
     */
    companion object {
        const val INTENT_KEY = "intent_key"
        const val COLOR_INTENT_KEY = "color_intent_key"
        /**
         * Shared by every instance because it sits in the companion object; initView reads it to
         * decide whether the category picker is shown, and onDestroy sets it back to null.
         */
        var mSelectedCategoryTree: CategoryTree? = null
    }

    /**
     * Offset of the next page; after each response it becomes the adapter's row count, so a first
     * page of 10 rows makes the next load-more send start=10.
     */
    private var mCurrentStartNum = 0
    /**
     * When true, the next response replaces the list instead of being appended to it.
     */
    private var mNeedClearData = false

    private val mMoreSellerViewModel: MoreSellerViewModel by viewModels()

    /**
     * Reused across requests; refresh and load-more only overwrite "start", so every other key
     * keeps the value written by the last requestStatus(true, …).
     */
    private val mGetGoodsReq = hashMapOf<String, String>()

    /**
     * Serialized with Gson and URL-encoded into the "conditions" parameter; fields left null are
     * the filters not applied.
     */
    private val mConditions = ShopGoodsConditions(null, null, null, null, null, null)

    /**
     * Maps to the "sort" parameter: true sends 0, false sends 1.
     */
    private var mSortAcs = true
    /**
     * Last sort column sent; requestStatus overwrites it on every call.
     */
    private var mSortAttr = SortType.SORT_TYPE_OF_PRICE
    /**
     * Color keyword from the intent, kept so the out-of-stock tip can show it after
     * mConditions.keywords has been changed or cleared.
     */
    private var mFirstTip = ""

    /**
     * The filter conditions must be filled in before initRecycleView runs, because that call
     * issues the first request.
     */
    override fun initView() {
        findViewById<ImageButton>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_center_title).setText("更多卖家")
        mSelectedCategoryTree?.let {
            findViewById<TextView>(R.id.tv_select_category).setVisibility(View.VISIBLE)
            findViewById<TextView>(R.id.tv_select_category).setOnClickListener { showSelectColorDialog() }
        }
        // Either extra may be absent, and when both are present the category and the color filter
        // are applied together.
        val strainGoodRes = intent?.getParcelableExtra<GoodsRes>(INTENT_KEY)
        val colorValues = intent?.getStringExtra(COLOR_INTENT_KEY)
        // With neither a category nor a color there is nothing to filter by, so the screen closes
        // before any listener or request is set up.
        if (strainGoodRes == null && colorValues == null) {
            finish()
            return
        }
        // The single cate_ids value of the passed goods is wrapped in a one-element list.
        strainGoodRes?.let { mConditions.cate_ids = arrayListOf(it.cate_ids) }
        // The intent color becomes the search keyword and is also remembered as mFirstTip.
        colorValues?.let {
            mConditions.keywords = it
            mFirstTip = it
            DDLog.e("MoreSellerActivity initView-->>colorValues:${colorValues}")
        }
        findViewById<TextView>(R.id.iv_start_search).setOnClickListener(this)
        findViewById<DrawableCenterTextView>(R.id.tv_price_sort).setOnClickListener(this)
        findViewById<DrawableCenterTextView>(R.id.tv_sales_sort).setOnClickListener(this)
        findViewById<DrawableCenterTextView>(R.id.tv_grade_sort).setOnClickListener(this)
        findViewById<DrawableCenterTextView>(R.id.tv_stock_sort).setOnClickListener(this)
        findViewById<DrawableCenterTextView>(R.id.tv_mature_sort).setOnClickListener(this)
        findViewById<DrawableCenterTextView>(R.id.tv_branch_sort).setOnClickListener(this)

        initRecycleView()
    }

    /**
     * Clearing the shared category tree keeps it from making the picker appear on a later launch
     * of this screen.
     */
    override fun onDestroy() {
        super.onDestroy()
        mSelectedCategoryTree = null
    }

    override fun getLayoutId() = R.layout.activity_more_seller

    override fun useMyActionBar() = false

    /**
     * Matches the clicked view by identity against the views found by id; each sort header goes
     * through handleSort, which also issues the request.
     */
    override fun onClick(v: View?) {
        when (v) {
            findViewById<TextView>(R.id.iv_start_search) -> {
                // The typed text filters by shop name, and the list reloads from offset 0 with the
                // current sort column and direction.
                mConditions.shop_name = findViewById<EditText>(R.id.et_search_content).text.toString()
                requestStatus(true, mSortAcs, mSortAttr, 0)
            }
            findViewById<DrawableCenterTextView>(R.id.tv_price_sort) -> {
                handleSort(SortType.SORT_TYPE_OF_PRICE)
            }
            findViewById<DrawableCenterTextView>(R.id.tv_sales_sort) -> {
                handleSort(SortType.SORT_TYPE_OF_SALES)
            }
            findViewById<DrawableCenterTextView>(R.id.tv_grade_sort) -> {
                handleSort(SortType.SORT_TYPE_OF_GRADE)
            }
            findViewById<DrawableCenterTextView>(R.id.tv_stock_sort) -> {
                handleSort(SortType.SORT_TYPE_OF_STOCK)
            }
            findViewById<DrawableCenterTextView>(R.id.tv_mature_sort) -> {
                handleSort(SortType.SORT_TYPE_OF_MATURE)
            }
            findViewById<DrawableCenterTextView>(R.id.tv_branch_sort) -> {
                handleSort(SortType.SORT_TYPE_OF_BRANCH)
            }
        }
    }

    /**
     * The tapped ShopGoodRes is handed to the detail screen under the same INTENT_KEY this screen
     * reads.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = adapter.getItem(position) as ShopGoodRes
        val intent = Intent(mContext, FlowerDetailsActivity::class.java).apply {
            putExtra(INTENT_KEY, item)
        }
        startActivity(intent)
    }

    /**
     * Fires only for the icon and name views registered in MoreSellerAdapter's init; it builds a
     * ShopInfo from the row's shop id, icon and store name, with an empty fourth field.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = adapter.getItem(position) as ShopGoodRes
        val intent = Intent(getContext(), SellerShopActivity::class.java).apply {
            putExtra(INTENT_KEY, ShopInfo(item.shop_id, item.icon, item.store_name, ""))
        }
        startActivity(intent)
    }

    /**
     * The offered choices are the names of the grandchildren under the first child of
     * mSelectedCategoryTree; that first level must be non-null and non-empty, or the !! or the [0]
     * index throws.
     */
    private fun showSelectColorDialog() {
        val list = mSelectedCategoryTree?.childList!![0].childList?.map {
            it.name
        }
        XPopup.Builder(getContext())
            .asBottomList("请选择颜色", list?.toTypedArray(), { _, text ->
                mConditions.keywords = text
                // The picked name replaces any keyword from the intent, and the list restarts at
                // offset 0.
                requestStatus(true, mSortAcs, mSortAttr, 0)
            }).show()
    }

    /**
     * Highlights the selected sort column, resets the others and toggles the sort direction.
     */
    private fun handleSort(sortType: Int) {
        // sortType matches exactly one of the six column blocks, so mSortAcs flips once per call
        // and every other column goes back to the normal icon and color. Pressing the same header
        // again alternates the direction, while switching headers keeps the current direction and
        // flips it once more. Example: with mSortAcs true, the descending icon is shown, mSortAcs
        // becomes false, and sort=1 is sent.
        if (sortType == SortType.SORT_TYPE_OF_PRICE) {
            findViewById<DrawableCenterTextView>(R.id.tv_price_sort)
                .setTextColor(ContextCompat.getColor(mContext!!, R.color.color_FF6602))
            var d = ContextCompat.getDrawable(
                mContext,
                if (!mSortAcs) R.mipmap.home_list_sort_ascending_select else R.mipmap.home_list_sort_descending_select
            )
            d?.setBounds(0, 0, d.minimumWidth, d.minimumHeight)
            findViewById<DrawableCenterTextView>(R.id.tv_price_sort)
                .setCompoundDrawables(d, null, null, null)
            // The icon is picked before the flag flips, so it shows the flipped value that the
            // request below uses.
            mSortAcs = !mSortAcs
        } else {
            findViewById<DrawableCenterTextView>(R.id.tv_price_sort)
                .setTextColor(ContextCompat.getColor(mContext, R.color.color_101010))
            var d = ContextCompat.getDrawable(
                mContext,
                R.mipmap.home_list_sort_normal
            )
            d?.setBounds(0, 0, d.minimumWidth, d.minimumHeight)
            findViewById<DrawableCenterTextView>(R.id.tv_price_sort)
                .setCompoundDrawables(d, null, null, null)
        }
        if (sortType == SortType.SORT_TYPE_OF_SALES) {
            findViewById<DrawableCenterTextView>(R.id.tv_sales_sort).setTextColor(
                ContextCompat.getColor(
                    mContext!!,
                    R.color.color_FF6602
                )
            )
            var d = ContextCompat.getDrawable(
                mContext,
                if (!mSortAcs) R.mipmap.home_list_sort_ascending_select else R.mipmap.home_list_sort_descending_select
            )
            d?.setBounds(0, 0, d.minimumWidth, d.minimumHeight)
            findViewById<DrawableCenterTextView>(R.id.tv_sales_sort)
                .setCompoundDrawables(d, null, null, null)
            mSortAcs = !mSortAcs
        } else {
            findViewById<DrawableCenterTextView>(R.id.tv_sales_sort).setTextColor(
                ContextCompat.getColor(
                    mContext!!,
                    R.color.color_101010
                )
            )
            var d = ContextCompat.getDrawable(
                mContext!!,
                R.mipmap.home_list_sort_normal
            )
            d?.setBounds(0, 0, d.minimumWidth, d.minimumHeight)
            findViewById<DrawableCenterTextView>(R.id.tv_sales_sort)
                .setCompoundDrawables(d, null, null, null)
        }
        if (sortType == SortType.SORT_TYPE_OF_STOCK) {
            findViewById<DrawableCenterTextView>(R.id.tv_stock_sort)
                .setTextColor(ContextCompat.getColor(mContext!!, R.color.color_FF6602))
            var d = ContextCompat.getDrawable(
                mContext,
                if (!mSortAcs) R.mipmap.home_list_sort_ascending_select else R.mipmap.home_list_sort_descending_select
            )
            d?.setBounds(0, 0, d.minimumWidth, d.minimumHeight)
            findViewById<DrawableCenterTextView>(R.id.tv_stock_sort)
                .setCompoundDrawables(d, null, null, null)
            mSortAcs = !mSortAcs
        } else {
            findViewById<DrawableCenterTextView>(R.id.tv_stock_sort)
                .setTextColor(ContextCompat.getColor(mContext, R.color.color_101010))
            var d = ContextCompat.getDrawable(
                mContext,
                R.mipmap.home_list_sort_normal
            )
            d?.setBounds(0, 0, d.minimumWidth, d.minimumHeight)
            findViewById<DrawableCenterTextView>(R.id.tv_stock_sort)
                .setCompoundDrawables(d, null, null, null)
        }

        if (sortType == SortType.SORT_TYPE_OF_GRADE) {
            findViewById<DrawableCenterTextView>(R.id.tv_grade_sort).setTextColor(
                ContextCompat.getColor(
                    mContext!!,
                    R.color.color_FF6602
                )
            )
            var d = ContextCompat.getDrawable(
                mContext,
                if (!mSortAcs) R.mipmap.home_list_sort_ascending_select else R.mipmap.home_list_sort_descending_select
            )
            d?.setBounds(0, 0, d.minimumWidth, d.minimumHeight)
            findViewById<DrawableCenterTextView>(R.id.tv_grade_sort)
                .setCompoundDrawables(d, null, null, null)
            mSortAcs = !mSortAcs
        } else {
            findViewById<DrawableCenterTextView>(R.id.tv_grade_sort).setTextColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.color_101010
                )
            )
            var d = ContextCompat.getDrawable(
                mContext,
                R.mipmap.home_list_sort_normal
            )
            d?.setBounds(0, 0, d.minimumWidth, d.minimumHeight)
            findViewById<DrawableCenterTextView>(R.id.tv_grade_sort)
                .setCompoundDrawables(d, null, null, null)
        }

        if (sortType == SortType.SORT_TYPE_OF_MATURE) {
            findViewById<DrawableCenterTextView>(R.id.tv_mature_sort)
                .setTextColor(ContextCompat.getColor(mContext!!, R.color.color_FF6602))
            var d = ContextCompat.getDrawable(
                mContext,
                if (!mSortAcs) R.mipmap.home_list_sort_ascending_select else R.mipmap.home_list_sort_descending_select
            )
            d?.setBounds(0, 0, d.minimumWidth, d.minimumHeight)
            findViewById<DrawableCenterTextView>(R.id.tv_mature_sort)
                .setCompoundDrawables(d, null, null, null)
            mSortAcs = !mSortAcs
        } else {
            findViewById<DrawableCenterTextView>(R.id.tv_mature_sort)
                .setTextColor(ContextCompat.getColor(mContext, R.color.color_101010))
            var d = ContextCompat.getDrawable(
                mContext,
                R.mipmap.home_list_sort_normal
            )
            d?.setBounds(0, 0, d.minimumWidth, d.minimumHeight)
            findViewById<DrawableCenterTextView>(R.id.tv_mature_sort)
                .setCompoundDrawables(d, null, null, null)
        }

        if (sortType == SortType.SORT_TYPE_OF_BRANCH) {
            findViewById<DrawableCenterTextView>(R.id.tv_branch_sort)
                .setTextColor(ContextCompat.getColor(mContext!!, R.color.color_FF6602))
            var d = ContextCompat.getDrawable(
                mContext,
                if (!mSortAcs) R.mipmap.home_list_sort_ascending_select else R.mipmap.home_list_sort_descending_select
            )
            d?.setBounds(0, 0, d.minimumWidth, d.minimumHeight)
            findViewById<DrawableCenterTextView>(R.id.tv_branch_sort)
                .setCompoundDrawables(d, null, null, null)
            mSortAcs = !mSortAcs
        } else {
            findViewById<DrawableCenterTextView>(R.id.tv_branch_sort)
                .setTextColor(ContextCompat.getColor(mContext, R.color.color_101010))
            var d = ContextCompat.getDrawable(
                mContext,
                R.mipmap.home_list_sort_normal
            )
            d?.setBounds(0, 0, d.minimumWidth, d.minimumHeight)
            findViewById<DrawableCenterTextView>(R.id.tv_branch_sort)
                .setCompoundDrawables(d, null, null, null)
        }
        // The request uses the freshly flipped direction and the new column, which requestStatus
        // stores in mSortAttr.
        requestStatus(true, mSortAcs, sortType, 0)
    }

    /**
     * Wires pull-to-refresh and load-more, the adapter, the empty view and the response observer,
     * then issues the first request last so the listeners are ready before data arrives.
     */
    private fun initRecycleView() {
        // Refresh skips requestStatus and resends the existing map with only start set to 0, so
        // the previous filters and sort stay in effect, and the response replaces the list.
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshListener {
            mCurrentStartNum = 0
            mNeedClearData = true
            mGetGoodsReq["start"] = mCurrentStartNum.toString()
            mMoreSellerViewModel.getGoodsList(mGetGoodsReq)
        }
        // Load-more sends the offset saved by the last requestStatus(false, …); mNeedClearData is
        // false at that point, so the response is appended.
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnLoadMoreListener {
            mGetGoodsReq["start"] = mCurrentStartNum.toString()
            mMoreSellerViewModel.getGoodsList(mGetGoodsReq)
        }

        findViewById<RecyclerView>(R.id.rcv_seller_list).layoutManager =
            LinearLayoutManager(mContext)
        val sellerAdapter = MoreSellerAdapter()
        sellerAdapter.setOnItemClickListener(this)
        sellerAdapter.setOnItemChildClickListener(this)
        findViewById<RecyclerView>(R.id.rcv_seller_list).adapter = sellerAdapter
        // Tapping the empty layout reloads from offset 0 with the current sort.
        sellerAdapter.setEmptyView(R.layout.layout_empty)
        sellerAdapter.emptyLayout?.setOnClickListener {
            requestStatus(true, mSortAcs, mSortAttr, 0)
        }
        // Every response, first page or later page, ends with requestStatus(false, …), which
        // records the offset and closes the loading and refresh indicators.
        mMoreSellerViewModel.goodsResValue.observe(this, Observer {
            if (mNeedClearData) {
                sellerAdapter.setList(it)
                // Nothing found for the searched color: show a tip and reload without the keyword
                if (it.isNullOrEmpty() && !mConditions.keywords.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.tv_none_tip).setVisibility(View.VISIBLE)
                    // If the keyword was changed from the dialog, the tip joins the current
                    // keyword and the intent color; for example, intent color "A" followed by a
                    // picked "B" shows "BA".
                    val keywords = if (mFirstTip == mConditions.keywords) {
                        mConditions.keywords
                    } else {
                        "${mConditions.keywords}${mFirstTip}"
                    }
                    findViewById<TextView>(R.id.tv_none_tip).setText("【${keywords}】暂时缺货，我们会尽快补货上架，您可以看看其他颜色哦，下面是我们为您推荐的")
                    // The keyword is cleared before the reload, so the fallback request returns
                    // goods of any color and cannot trigger this branch again.
                    mConditions.keywords = null
                    requestStatus(true, mSortAcs, mSortAttr, 0)
                }
            } else {
                // Later pages are appended to the rows already shown.
                sellerAdapter.addData(it)
            }
            // Passing the current row count makes it the next load-more offset, for example 10
            // after the first page and 20 after one more page of 10.
            requestStatus(false, mSortAcs, mSortAttr, sellerAdapter.data.size)
        })

        // First load of the screen, using the filters set in initView and the default
        // price-ascending sort.
        requestStatus(true, mSortAcs, mSortAttr, 0)
    }

    /**
     * isStart true builds a fresh first-page request, and false only finishes a response; both
     * branches record sortAttr as the current column.
     */
    private fun requestStatus(isStart: Boolean, sortAcs: Boolean, @SortType sortAttr: Int, startNum: Int) {
        mSortAttr = sortAttr
        if (isStart) {
            mCurrentStartNum = 0
            mNeedClearData = true
            showLoading()
            // Every caller passes 0 here, and the page size is fixed at 10.
            mGetGoodsReq["start"] = startNum.toString()
            mGetGoodsReq["num"] = 10.toString()
            mGetGoodsReq["status"] = 1.toString()
            mGetGoodsReq["sort_attr"] = sortAttr.toString()
            // Ascending sends 0 and descending sends 1.
            mGetGoodsReq["sort"] = if (sortAcs) 0.toString() else 1.toString()

            // The conditions go as JSON that is URL-encoded with UTF-8, so they travel as a single
            // parameter value.
            mGetGoodsReq["conditions"] = URLEncoder.encode(Gson().toJson(mConditions), "UTF-8")
            DDLog.e("MoreSellerActivity requestStatus-->>mConditions:${mConditions}")
            mMoreSellerViewModel.getGoodsList(mGetGoodsReq)
        } else {
            // The next response will be appended unless a new first-page request sets
            // mNeedClearData again.
            mCurrentStartNum = startNum
            dismissLoading()
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
            findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            mNeedClearData = false
        }
    }

    /**
     * Declared inner so it can use the activity's mContext for Glide.
     */
    inner class MoreSellerAdapter :
        BaseQuickAdapter<ShopGoodRes, BaseViewHolder>(R.layout.more_seller_list_item) {
        init {
            // Taps on these two views go to onItemChildClick rather than onItemClick.
            addChildClickViewIds(R.id.iv_seller_icon, R.id.tv_seller_name)
        }

        /**
         * The color shown is the name of the first grandchild of the row's category tree, with a
         * fixed fallback text when either level is null or empty.
         */
        override fun convert(holder: BaseViewHolder, item: ShopGoodRes) {
            DDLog.e("MoreSellerAdapter -->>convert create_time:${item}")
            val childList = item.cate_ids.childList
            val colorName = if (childList.isNullOrEmpty()) {
                "未知"
            } else {
                val subChildList = childList[0].childList
                if (subChildList.isNullOrEmpty()) {
                    "未知"
                } else {
                    subChildList[0].name
                }
            }
            val icon = item.icon
            Glide.with(mContext).load(icon)
                .error(R.mipmap.icon_default_head)
                .into(holder.getView<ImageView>(R.id.iv_seller_icon))
            // Unit, grade, maturity and branch names come from matching the row's ids in
            // HomeFragment.mCategoryAttrsList, and any id not found yields null. The price is
            // (price + premium_price) / 100 at scale 2 with rounding mode 1, which is ROUND_DOWN;
            // for example, 1250 + 99 = 1349 is shown as ￥13.49, and 2000 is shown as ￥20.00.
            // tv_name shows the name of the first child of the category tree.
            holder.setText(R.id.tv_seller_name, item.store_name).setText(R.id.tv_flower_color, colorName)
                .setText(
                    R.id.tv_flower_unit,
                    HomeFragment.mCategoryAttrsList.find { it.id == item.spec_id }?.name
                )
                .setText(
                    R.id.tv_price,
                    "￥" + BigDecimal(item.price + item.premium_price).divide(BigDecimal(100)).setScale(2, 1)
                )
                .setText(R.id.tv_total_sales, item.total_sales.toString())
                .setText(
                    R.id.tv_grade,
                    HomeFragment.mCategoryAttrsList.find { it.id == item.grade_id }?.name
                )
                .setText(R.id.tv_stock, item.stock.toString())
                .setText(
                    R.id.tv_flower_mature,
                    HomeFragment.mCategoryAttrsList.find { it.id == item.maturity_id }?.name
                )
                .setText(
                    R.id.tv_flower_branch_len,
                    HomeFragment.mCategoryAttrsList.find { it.id == item.branch_id }?.name
                )
                .setText(R.id.tv_name, item.cate_ids.childList?.firstOrNull()?.name)
        }

    }

}
