/*
 * Shows one supplier's shop page. The header comes from a ShopInfo or GoodsRes extra, followed by
 * a paged goods list the user can search and sort, a per-row grade switch, and a bottom sheet for
 * adding an item to the cart. Searches, sorts and the first load go through requestStatus, which
 * fills the reused mGetGoodsReq map and calls the view model. Refresh and load-more resend that
 * map with only start changed. The goodsResValue observer replaces or appends rows, then calls
 * requestStatus with isStart false to close loading and store the next offset. Grade picks and
 * cart adds use separate calls whose observers patch one row or show a tip.
 */
package com.velmero.app.ui.home.shop

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Parcelable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.velmero.app.R
import com.velmero.app.share.ShareViewModel
import com.velmero.app.ui.home.HomeFragment
import com.velmero.app.ui.home.adapter.GoodsAdapter
import com.velmero.app.ui.home.details.FlowerDetailsActivity
import com.google.gson.Gson
import com.dalsazo.core.base.BaseActivity
import com.dalsazo.core.utils.DDLog
import com.dalsazo.core.widget.CountClickView
import com.dalsazo.entity.net.req.ShoppingCartOpeReq
import com.dalsazo.entity.net.res.GoodsRes
import com.dalsazo.entity.normal.GoodsConditions
import com.dalsazo.entity.normal.ShopInfo
import com.dalsazo.entity.normal.SortType
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.interfaces.OnSelectListener
import com.lxj.xpopup.util.XPopupUtils

import kotlinx.android.synthetic.main.activity_seller_info.*

import java.math.BigDecimal
import java.net.URLEncoder

/**
 * Acts as its own listener for the search and sort views and for the goods adapter's item and
 * child clicks, so each callback dispatches on the view or view id passed in.
 */
class SellerShopActivity : BaseActivity(),View.OnClickListener, OnItemClickListener, OnItemChildClickListener {
    companion object{
        /**
         * Key for both the incoming shop or goods extra and the GoodsRes handed on to
         * FlowerDetailsActivity.
         */
        const val INTENT_KEY = "intent_key"
    }
    /**
     * Offset for the next load-more page. It is set to the adapter's row count after each
     * delivered page and reset to 0 by searches and sorts.
     */
    private var mCurrentStartNum = 0
    /**
     * True while the pending response should replace the list rather than be appended. Start
     * requests and refresh set it, and each delivery clears it.
     */
    private var mNeedClearData = false
    private val mSellerInfoViewModel: ShopHomeViewModel by viewModels()
    /**
     * Request parameters reused across calls, so refresh and load-more resend the last sort and
     * conditions with only start changed.
     */
    private val mGetGoodsReq = HashMap<String, String>()
    /**
     * Serialized to JSON and URL-encoded into the conditions parameter on each start request. It
     * carries the shop id from the intent and the last search keywords.
     */
    private val mConditions = GoodsConditions(null,null,0, 0,null,null)
    /**
     * Sort direction: true is sent as sort 0 and false as sort 1. All four sort columns share this
     * one flag.
     */
    private var mSortAcs = true
    /**
     * Last sort attribute requested, reused by the observer, the search button and the empty-view
     * retry.
     */
    private var mSortAttr = SortType.SORT_TYPE_OF_PRICE

    override fun initView() {
        mActionbar?.setCenterText("供货商主页")
        // The extra must be a ShopInfo or a GoodsRes, because only those branches set shop_id,
        // which is dereferenced with !! below.
        val data = intent?.getParcelableExtra<Parcelable>(INTENT_KEY)
        if(data == null){
            finish()
            return
        }
        when(data){
            is ShopInfo ->{
                mConditions.shop_id = data.shopId
                Glide.with(mContext).load(data.icon).error(R.mipmap.icon_default_head).into(iv_seller_icon)
                tv_seller_name.text = data.shopName
            }
            is GoodsRes ->{
                mConditions.shop_id = data.shop_id
                Glide.with(mContext).load(data.icon).error(R.mipmap.icon_default_head).into(iv_seller_icon)
                tv_seller_name.text = data.store_name
            }
        }
        // Only the location line comes from the shop info request; the icon and name are already
        // filled from the extra.
        mSellerInfoViewModel.shopInfoValue.observe(this, Observer {
            it?.let {
                tv_seller_location.text = "${it.province_name} ${it.city_name}"
            }
        })
        mSellerInfoViewModel.getShopInfo(arrayListOf(mConditions.shop_id!!))
        iv_start_search.setOnClickListener(this)
        tv_price_sort.setOnClickListener(this)
        tv_sales_sort.setOnClickListener(this)
        tv_grade_sort.setOnClickListener(this)
        tv_stock_sort.setOnClickListener(this)
        // Sets up the list and its observers and sends the first page request, so it must run
        // after shop_id is known.
        initRecycleView()
    }

    override fun onClick(v: View?) {
        when (v) {
            iv_start_search -> {
                // Keywords stay in mConditions, so they remain in effect for later sort changes,
                // refreshes and load-more calls.
                mConditions.keywords = et_search_content.text.toString()
                mCurrentStartNum = 0
                requestStatus(true, mSortAcs, mSortAttr, mCurrentStartNum)
            }
            tv_price_sort -> {
                handleSort(SortType.SORT_TYPE_OF_PRICE)
            }
            tv_sales_sort -> {
                handleSort(SortType.SORT_TYPE_OF_SALES)
            }
            tv_grade_sort -> {
                handleSort(SortType.SORT_TYPE_OF_GRADE)
            }
            tv_stock_sort -> {
                handleSort(SortType.SORT_TYPE_OF_STOCK)
            }
        }
    }

    /**
     * Adapter items must be GoodsRes; the tapped one is passed to the details screen under
     * INTENT_KEY.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val intent = Intent(mContext, FlowerDetailsActivity::class.java)
        intent.putExtra(INTENT_KEY,adapter.getItem(position) as GoodsRes)
        startActivity(intent)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val goodsRes = adapter.getItem(position) as GoodsRes

        // The cart icon opens ShoppingView for this row. The grade label opens a list of grade
        // names and reloads only this row.
        if(view.id == R.id.iv_shopping){
            XPopup.Builder(getContext())
                .moveUpToKeyboard(false)
                .asCustom(ShoppingView(this,goodsRes))
                .show()
        }else if(view.id == com.velmero.app.R.id.tv_grade){
            //筛选等级
            val gradeList = HomeFragment.mCategoryAttrsList.filter { it.type == 1 }
            // Grades are the attributes with type 1 in HomeFragment's shared list, and their names
            // feed the attach list in the same order.
            val nameList = gradeList.map {
                return@map it.name
            }
            XPopup.Builder(getContext())
                .atView(view)
                .asAttachList(nameList.toTypedArray(), intArrayOf(), object : OnSelectListener {
                    override fun onSelect(index: Int, text: String?) {
                        // Maps the chosen name back to an id. With duplicate names the first match
                        // wins, and no match leaves gradeId null in the conditions.
                        val gradeId = gradeList.firstOrNull {
                            it.name == text
                        }?.id
                        showLoading()
                        val map = HashMap<String, String>()
                        // Builds a separate request for this shop and category with the chosen
                        // grade, offset 0, 10 results and status 1, without sort keys. It leaves
                        // mGetGoodsReq untouched.
                        val conditions = GoodsConditions(goodsRes.shop_id,listOf(goodsRes.cate_ids),gradeId, 0,null,null)
                        map["start"] = 0.toString()
                        map["num"] = 10.toString()
                        map["status"] = 1.toString()
                        map["conditions"] = URLEncoder.encode(Gson().toJson(conditions), "UTF-8")
                        // The row position travels with the request so the shopGoodResValue
                        // observer can replace that exact row.
                        mSellerInfoViewModel.getShopGoods(position, map)
                    }
                })
                .show()
        }
    }

    /**
     * Highlights the tapped column, resets the other three to the normal icon, then restarts the
     * list from offset 0. Only the tapped column flips mSortAcs, so the icon shows the direction
     * about to be sent. With mSortAcs true, a tap shows the descending icon and sends sort 1.
     * Because the flag is shared, tapping price (true becomes false) and then sales shows
     * ascending and sends sort 0.
     */
    private fun handleSort(@SortType sort: Int) {
        if (sort == SortType.SORT_TYPE_OF_PRICE) {
            tv_price_sort.setTextColor(ContextCompat.getColor(mContext!!, R.color.color_FF6602))
            val drawable: Drawable? = ContextCompat.getDrawable(
                mContext,
                if (!mSortAcs) R.mipmap.home_list_sort_ascending_select else R.mipmap.home_list_sort_descending_select
            )
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            tv_price_sort.setCompoundDrawables(drawable, null, null, null)
            mSortAcs = !mSortAcs
        } else {
            tv_price_sort.setTextColor(ContextCompat.getColor(mContext, R.color.color_101010))
            val drawable = ContextCompat.getDrawable(mContext, R.mipmap.home_list_sort_normal)
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            tv_price_sort.setCompoundDrawables(drawable, null, null, null)

        }
        if (sort == SortType.SORT_TYPE_OF_SALES) {
            tv_sales_sort.setTextColor(ContextCompat.getColor(mContext!!, R.color.color_FF6602))
            val drawable: Drawable? = ContextCompat.getDrawable(
                mContext,
                if (!mSortAcs) R.mipmap.home_list_sort_ascending_select else R.mipmap.home_list_sort_descending_select
            )
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            tv_sales_sort.setCompoundDrawables(drawable, null, null, null)

            mSortAcs = !mSortAcs
        } else {
            tv_sales_sort.setTextColor(ContextCompat.getColor(mContext!!, R.color.color_101010))
            val drawable: Drawable? = ContextCompat.getDrawable(mContext!!, R.mipmap.home_list_sort_normal)
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            tv_sales_sort.setCompoundDrawables(drawable, null, null, null)
        }
        if (sort == SortType.SORT_TYPE_OF_STOCK) {
            tv_stock_sort.setTextColor(ContextCompat.getColor(mContext!!, R.color.color_FF6602))
            val drawable: Drawable? = ContextCompat.getDrawable(
                mContext,
                if (!mSortAcs) R.mipmap.home_list_sort_ascending_select else R.mipmap.home_list_sort_descending_select
            )
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            tv_stock_sort.setCompoundDrawables(drawable, null, null, null)
            mSortAcs = !mSortAcs
        } else {
            tv_stock_sort.setTextColor(ContextCompat.getColor(mContext, R.color.color_101010))
            val drawable: Drawable? = ContextCompat.getDrawable(mContext, R.mipmap.home_list_sort_normal)
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            tv_stock_sort.setCompoundDrawables(drawable, null, null, null)

        }
        if (sort == SortType.SORT_TYPE_OF_GRADE) {
            tv_grade_sort.setTextColor(ContextCompat.getColor(mContext!!, R.color.color_FF6602))
            val drawable: Drawable? = ContextCompat.getDrawable(
                mContext,
                if (mSortAcs) R.mipmap.home_list_sort_descending_select else R.mipmap.home_list_sort_ascending_select
            )
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            tv_grade_sort.setCompoundDrawables(drawable, null, null, null)
            mSortAcs = !mSortAcs
        } else {
            tv_grade_sort.setTextColor(ContextCompat.getColor(mContext, R.color.color_101010))
            val drawable: Drawable? = ContextCompat.getDrawable(mContext, R.mipmap.home_list_sort_normal)
            drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            tv_grade_sort.setCompoundDrawables(drawable, null, null, null)
        }
        // The new order invalidates loaded pages, so paging restarts and the start request marks
        // the response to replace the list.
        mCurrentStartNum = 0
        requestStatus(true,mSortAcs ,sort, mCurrentStartNum)
    }
    /**
     * Registers all observers before the first page request at its end, so the first response
     * already has a receiver.
     */
    private fun initRecycleView() {
        // Reuses the map from the last requestStatus, so the sort and conditions stay the same and
        // only "start" is reset. The first page then replaces the list.
        refresh_layout.setOnRefreshListener {
            mCurrentStartNum = 0
            mNeedClearData = true
            mGetGoodsReq["start"] = mCurrentStartNum.toString()
            mSellerInfoViewModel.getGoodsList(mGetGoodsReq)
        }
        // Sends the same map from mCurrentStartNum, which the observer set to the current row
        // count. mNeedClearData stays false, so the rows are appended.
        refresh_layout.setOnLoadMoreListener {
            mGetGoodsReq["start"] = mCurrentStartNum.toString()
            mSellerInfoViewModel.getGoodsList(mGetGoodsReq)
        }
        rcv_seller_good_list.layoutManager = LinearLayoutManager(mContext)
        val goodsAdapter = GoodsAdapter(this,true)
        goodsAdapter.setOnItemClickListener(this)
        goodsAdapter.setOnItemChildClickListener(this)
        rcv_seller_good_list.adapter = goodsAdapter
        goodsAdapter.setEmptyView(R.layout.layout_empty)
        // Retries a start request with the current sort and offset.
        goodsAdapter.emptyLayout?.setOnClickListener {
            requestStatus(true,mSortAcs,mSortAttr, mCurrentStartNum)
        }
        // After a start request or refresh, a page replaces the rows; otherwise it is appended
        // only when non-empty. requestStatus(false) then records the row count as the next offset:
        // for example, 10 rows after the first page make the next load-more start at 10.
        mSellerInfoViewModel.goodsResValue.observe(this, Observer { goodsList ->
            if (mNeedClearData) {
                goodsAdapter.setList(goodsList)
            } else {
                if (!goodsList.isNullOrEmpty()) {
                    goodsAdapter.addData(goodsList)
                }
            }
            requestStatus(false, mSortAcs, mSortAttr, goodsAdapter.data.size)
        })

        // Answers a grade pick. Null means the supplier has no goods at that grade; otherwise the
        // returned item replaces the row at the saved position.
        mSellerInfoViewModel.shopGoodResValue.observe(this, Observer {
            dismissLoading()
            if (it == null) {
                onTip("该供应商暂无此等级")
                return@Observer
            }
            goodsAdapter.setData(it.position, it.goodsRes)
        })

        // On success it also posts true to the app-scoped ShareViewModel's add-to-cart value
        // before showing the tip.
        mSellerInfoViewModel.addShoppingCartValue.observe(this, Observer {
            dismissLoading()
            onTip(if (it) {
                getAppViewModelProvider().get(ShareViewModel::class.java).getAddShoppingCartValue().postValue(true)
                "添加成功"
            } else "添加失败")
        })
        requestStatus(true,mSortAcs,mSortAttr, mCurrentStartNum)
    }

    /**
     * Has two modes. With isStart true it rebuilds every list parameter, marks the next response
     * to replace the list, shows loading and sends the request. With isStart false it ends a
     * delivery: startNum is the current row count, saved for load-more, and the loading, refresh
     * and load-more indicators are closed.
     */
    private fun requestStatus(isStart: Boolean, sortAcs: Boolean, @SortType sortAttr: Int,startNum: Int) {
        // Stored in both modes; the observer passes mSortAttr back in, so the value is unchanged
        // there.
        mSortAttr = sortAttr
        if (isStart) {
            mNeedClearData = true
            showLoading()
            mGetGoodsReq["start"] = startNum.toString()
            mGetGoodsReq["num"] = 10.toString()
            mGetGoodsReq["status"] = 1.toString()
            mGetGoodsReq["sort_attr"] = sortAttr.toString()
            mGetGoodsReq["sort"] = (if(sortAcs) 0 else 1).toString()
            val json = Gson().toJson(mConditions)
            mGetGoodsReq["conditions"] = URLEncoder.encode(json,"UTF-8")
            mSellerInfoViewModel.getGoodsList(mGetGoodsReq)
        } else {
            mCurrentStartNum = startNum
            dismissLoading()
            refresh_layout.finishLoadMore()
            refresh_layout.finishRefresh()
            mNeedClearData = false
        }
    }
    override fun getLayoutId() = R.layout.activity_seller_info
    /**
     * Bottom sheet for picking a quantity of one item and adding it to the cart. As an inner class
     * it uses the activity's view model, loading and tip helpers, and the addShoppingCartValue
     * observer handles the result.
     */
    inner class ShoppingView(context: Context, private val goodsRes: GoodsRes): BottomPopupView(context) {

        override fun onCreate() {
            super.onCreate()
            val iv_flower = findViewById<ImageView>(R.id.iv_flower)
            val tv_flower_name = findViewById<TextView>(com.velmero.app.R.id.tv_flower_name)
            val tv_flower_color = findViewById<TextView>(com.velmero.app.R.id.tv_flower_color)
            val tv_flower_unit = findViewById<TextView>(com.velmero.app.R.id.tv_flower_unit)
            val tv_flower_grade = findViewById<TextView>(R.id.tv_flower_grade)
            val tv_flower_mature = findViewById<TextView>(R.id.tv_flower_mature)
            val tv_flower_branch_len = findViewById<TextView>(R.id.tv_flower_branch_len)
            val tv_flower_src_location = findViewById<TextView>(R.id.tv_flower_src_location)
            val tv_merit = findViewById<TextView>(R.id.tv_merit)
            val tv_price = findViewById<TextView>(com.velmero.app.R.id.tv_price)
            val tv_total_sales = findViewById<TextView>(com.velmero.app.R.id.tv_total_sales)
            val tv_stock = findViewById<TextView>(com.velmero.app.R.id.tv_stock)
            val ccv_count_shopping = findViewById<CountClickView>(R.id.ccv_count_shopping)
            // Caps the counter at stock; onAfter also steps back by one if a value still exceeds
            // stock.
            ccv_count_shopping.maxCount = goodsRes.stock
            ccv_count_shopping.setAfterClickListener(object : CountClickView.OnClickAfterListener {
                override fun onAfter(value: Int) {
                    DDLog.i("onAfter value:$value,goodsRes:${goodsRes.toString()}")
                    when{
                        // At 1 or below only a tip is shown, and the count is left as is.
                        value <= 1 ->{
                            onTip("最少购买一件哦")
                        }
                        value > goodsRes.stock ->{
                            onTip("库存数量有限")
                            ccv_count_shopping.currCount = value - 1
                        }
                    }
                }

                override fun onMin() {
                    onTip("最少购买一件哦")
                }
            })
            ccv_count_shopping.currCount = 1
            findViewById<TextView>(com.velmero.app.R.id.tv_shopping).setOnClickListener {
                dismiss()
                showLoading()
                showLoading()
                // Sends the sku id and the counter's count, with null as the second argument.
                mSellerInfoViewModel.addShoppingCart(ShoppingCartOpeReq(goodsRes.sku_id, null, ccv_count_shopping.count))
            }
            // Expects at least one image. Only the first is loaded, with the default flower icon
            // on error.
            Glide.with(mContext).load(goodsRes.images[0].img_url).error(R.mipmap.icon_flower_default).into(iv_flower)
            tv_flower_name.text = goodsRes.title
            val childList = goodsRes.cate_ids.childList
            // Uses the name of the first child's first child, falling back to a fixed text when
            // either level is null or empty.
            tv_flower_color.text = if (!childList.isNullOrEmpty()) {
                val subChildList = childList[0].childList
                if (!subChildList.isNullOrEmpty()) subChildList[0].name else "未知"
            } else "未知"
            // Attribute fields are looked up by id in HomeFragment's shared list; when nothing
            // matches, the text is set to null.
            tv_flower_unit.text = HomeFragment.mCategoryAttrsList.firstOrNull { it.id == goodsRes.spec_id}?.name
            tv_flower_grade.text = HomeFragment.mCategoryAttrsList.firstOrNull { it.id == goodsRes.grade_id}?.name
            tv_flower_mature.text = HomeFragment.mCategoryAttrsList.firstOrNull { it.id == goodsRes.maturity_id}?.name
            tv_flower_branch_len.text = HomeFragment.mCategoryAttrsList.firstOrNull { it.id == goodsRes.branch_id}?.name
            tv_flower_src_location.text = goodsRes.city_name
            tv_merit.text = HomeFragment.mCategoryAttrsList.firstOrNull { it.id == goodsRes.merit_id}?.name
            // Adds price and premium price, divides by 100 and keeps two decimals rounded down.
            // For example, 1250 plus 99 gives 13.49.
            tv_price.text = (BigDecimal(goodsRes.price + goodsRes.premium_price).divide(
                BigDecimal(100)).setScale(2,BigDecimal.ROUND_DOWN)).toString()
            tv_total_sales.text = "销量:${goodsRes.total_sales}"
            tv_stock.text = "库存:${goodsRes.stock}"

        }

        override fun onShow() {
            super.onShow()
        }

        override fun onDismiss() {

        }

        override fun getMaxHeight(): Int {
            // Caps the sheet at 85% of the window height, for example 1700 px on a 2000 px window.
            return (XPopupUtils.getWindowHeight(context) * 0.85f).toInt()
        }
        override fun getImplLayoutId() = R.layout.dialog_shopping

    }
}
