/*
 * Shows one status group of a seller's goods as a paged list with pull-to-refresh and load-more,
 * and lets the seller edit, copy, delete, list, delist, reprice or restock each item.
 * requestStatus(true, ...) fills a shared query map with paging, status, sort and encoded
 * conditions, then asks the view model for a page. The list observer merges that page into the
 * adapter and calls requestStatus(false, ...), which records the next start offset and stops the
 * loading indicators. The shared flag mNeedClearData decides whether a page replaces the list or
 * extends it. Item actions go through the view model, and its observers patch or remove the
 * matching row by goods id.
 */
package com.velmero.app.seller.goods

import android.content.Intent
import android.text.InputType
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.velmero.app.R
import com.velmero.app.seller.goods.adapter.GoodsStatusListAdapter
import com.velmero.app.seller.goods.ope.OpeGoodsActivity
import com.google.gson.Gson
import com.dalsazo.core.base.BaseFragment
import com.dalsazo.entity.net.req.GoodsStatusReq
import com.dalsazo.entity.net.req.OpeGoodsReq
import com.dalsazo.entity.net.res.GoodsRes
import com.dalsazo.entity.normal.GoodsConditions
import com.dalsazo.entity.normal.GoodsStatus
import com.dalsazo.entity.normal.SortType
import com.lxj.xpopup.XPopup
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.math.BigDecimal
import java.net.URLEncoder
import java.util.HashMap

/**
 * Registers itself as the adapter's child-click listener, so taps on the buttons inside each row
 * arrive in onItemChildClick.
 */
class GoodsStatusListFragment : BaseFragment(), OnItemChildClickListener {

    companion object {
        /**
         * Argument key for the goods status this list shows. initView reads it, and mStatus stays
         * 0 when no arguments are set.
         */
        const val INTENT_KEY = "status_key"
    }

    private val mGoodsStatusListViewModel: GoodsStatusListViewModel by viewModels()
    /**
     * Offset of the next page to fetch. After each delivered page it is set to the adapter's item
     * count, so after 10 rows load-more asks from "10".
     */
    private var mCurrentStartNum = 0
    private var mStatus = 0
    /**
     * When true, the next delivered page replaces the whole list instead of being appended. It is
     * set back to false after every delivery.
     */
    private var mNeedClearData = false
    /**
     * One map reused for every list request. Refresh, load-more and the empty-view retry change
     * only "start", so the other keys keep whatever requestStatus(true, ...) last wrote.
     */
    private val mGetGoodsReq = HashMap<String, String>()
    /**
     * Filter object that is serialized into the "conditions" parameter. Only its keywords are
     * changed here.
     */
    private val mConditions = GoodsConditions(null, null, 0, 0, null, null)
    private var mSortAcs = true
    private var mSortAttr = SortType.SORT_TYPE_OF_PRICE

    /**
     * Only stores the sort and keywords without starting a request. They take effect on the next
     * refreshData call.
     */
    fun setParams(sortAcs: Boolean, @SortType sortAttr: Int, keywords: String) {
        mSortAcs = sortAcs
        mSortAttr = sortAttr
        mConditions.keywords = keywords
    }

    /**
     * Restarts from offset 0 and rebuilds every query key, so it picks up values given to
     * setParams.
     */
    fun refreshData() {
        mCurrentStartNum = 0
        requestStatus(true, mSortAcs, mSortAttr, mCurrentStartNum)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_goods_status_list
    }

    override fun initView() {
        mStatus = arguments?.getInt(INTENT_KEY) ?: mStatus
        // Pull-to-refresh goes back to offset 0 and sets the clear flag, so the result replaces
        // the list. It keeps the existing sort, status and conditions.
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
            .setOnRefreshListener {
                mCurrentStartNum = 0
                mNeedClearData = true
                mGetGoodsReq["start"] = "$mCurrentStartNum"
                mGoodsStatusListViewModel.getSellerGoodsList(mGetGoodsReq)
            }

        // Load-more asks from the current offset without clearing, so the observer appends the
        // result.
        view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout)
            .setOnLoadMoreListener {
                mGetGoodsReq["start"] = "$mCurrentStartNum"
                mGoodsStatusListViewModel.getSellerGoodsList(mGetGoodsReq)
            }

        // run returns the adapter built by apply, so goodsAdapter is the same instance attached to
        // the RecyclerView. The observers below work on it.
        val goodsAdapter = view!!.findViewById<RecyclerView>(R.id.rcv_goods_status_list).run {
            layoutManager = LinearLayoutManager(mContext)
            GoodsStatusListAdapter(mContext!!, mStatus).apply {
                setOnItemChildClickListener(this@GoodsStatusListFragment)
                adapter = this
                //设置emptyView
                setEmptyView(R.layout.layout_empty)
                // Tapping the empty view resends the query unchanged.
                emptyLayout?.setOnClickListener {
                    showLoading()
                    mGoodsStatusListViewModel.getSellerGoodsList(mGetGoodsReq)
                }
            }
        }

        //提示的弹框
        mGoodsStatusListViewModel.getTipValue().observe(this, {
            onTip(it)
        })

        //商品列表数据监听
        mGoodsStatusListViewModel.getSellerGoodsListValue().observe(this, {
            // A cleared list takes the page as it is, even when it is empty. Otherwise an empty or
            // null page leaves the rows as they are.
            if (mNeedClearData) {
                goodsAdapter.setList(it)
            } else {
                if (!it.isNullOrEmpty()) {
                    goodsAdapter.addData(it)
                }
            }
            // The next start is the total row count. For example, 10 rows plus a page of 7
            // appended gives a next start of 17.
            requestStatus(
                false,
                mSortAcs,
                mSortAttr,
                goodsAdapter.data.size
            )
        })

        // A non-null value means the update succeeded and carries the request that was sent. The
        // row with the same goods id gets that price and stock and is redrawn in place.
        mGoodsStatusListViewModel.getUpdateGoodsItemValue().observe(this, {
            dismissLoading()
            it?.let { updatedReq ->
                onTip("操作成功")
                val data = goodsAdapter.data
                val changedGoods =
                    data.firstOrNull { goodsRes -> goodsRes.id == updatedReq.goods_id }
                changedGoods?.apply {
                    price = updatedReq.price!!
                }
                changedGoods?.apply {
                    stock = updatedReq.stock!!
                }
                goodsAdapter.notifyItemChanged(
                    goodsAdapter.getItemPosition(changedGoods)
                )
            } ?: onTip("操作失败")
        })

        // On a successful status change, the matching row is removed from this list. If no row has
        // that goods id, nothing is removed and no tip is shown.
        mGoodsStatusListViewModel.getOpeGoodsItemValue().observe(this, {
            dismissLoading()
            if (it != null) {
                val data = goodsAdapter.data
                val changedGoods =
                    data.firstOrNull { goodsRes -> goodsRes.id == it.goods_id }
                changedGoods?.let { res ->
                    onTip("操作成功")
                    goodsAdapter.remove(res)
                }
            } else {
                onTip("操作失败")
            }
        })
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Takes the row's goods from the position given by the adapter. The cast assumes every
        // item in the adapter is a GoodsRes.
        val goodsRes: GoodsRes = adapter.data[position] as GoodsRes
        when (view.id) {
            R.id.tv_edit_more -> {
                //编辑更多 弹框
                XPopup.Builder(context)
                    .asBottomList("", arrayOf("编辑", "复制", "删除", "取消")) { position, text ->
                        when (position) {
                            //编辑
                            0 -> {
                                // Edit and copy open the same screen with the whole item. They
                                // differ only in the operation type passed.
                                val intent = Intent(mContext, OpeGoodsActivity::class.java)
                                intent.putExtra("ope_type_key", OpeGoodsActivity.OPE_TYPE_OF_EDIT)
                                intent.putExtra(
                                    "goods_info_key",
                                    goodsRes
                                )
                                startActivity(intent)
                            }
                            //复制
                            1 -> {
                                val intent = Intent(mContext, OpeGoodsActivity::class.java)
                                intent.putExtra("ope_type_key", OpeGoodsActivity.OPE_TYPE_OF_ADD)
                                intent.putExtra(
                                    "goods_info_key",
                                    goodsRes
                                )
                                startActivity(intent)
                            }
                            //删除
                            2 -> {
                                // Delete is sent as a status change to the deleted status after a
                                // second confirmation.
                                XPopup.Builder(context)
                                    .asConfirm("删除", "确认要删除此商品吗？") {
                                        showLoading()
                                        mGoodsStatusListViewModel.opeGoodsItem(
                                            GoodsStatusReq(
                                                goodsRes.id,
                                                GoodsStatus.GOODS_STATUS_TYPE_OF_DELETED
                                            )
                                        )
                                    }
                                    .show()
                            }
                        }
                    }
                    .show()
            }
            R.id.tv_edit_off_or_upper -> {
                // A list of unlisted goods offers listing; any other status offers delisting. The
                // request carries the status to move to.
                if (mStatus == GoodsStatus.GOODS_STATUS_TYPE_OF_NOT_UPPER) {
                    XPopup.Builder(context)
                        .asConfirm("上架商品", "确认上架此商品吗？") {
                            showLoading()
                            mGoodsStatusListViewModel.opeGoodsItem(
                                GoodsStatusReq(
                                    goodsRes.id,
                                    GoodsStatus.GOODS_STATUS_TYPE_OF_UPPER
                                )
                            )
                        }
                        .show()
                } else {
                    XPopup.Builder(context)
                        .asConfirm("下架商品", "确认下架此商品吗？") {
                            showLoading()
                            mGoodsStatusListViewModel.opeGoodsItem(
                                GoodsStatusReq(
                                    goodsRes.id,
                                    GoodsStatus.GOODS_STATUS_TYPE_OF_NOT_UPPER
                                )
                            )
                        }
                        .show()
                }
            }
            // The stored price is in hundredths. It is shown divided by 100 and cut to two
            // decimals, so 1999 is shown as "19.99".
            R.id.tv_edit_price -> {
                XPopup.Builder(context)
                    .autoOpenSoftInput(true)
                    .isRequestFocus(false)
                    .asInputConfirm(
                        "编辑价格", "请输入商品价格", BigDecimal(goodsRes.price)
                            .divide(BigDecimal(100))
                            .setScale(2, BigDecimal.ROUND_DOWN)
                            .toString(), "请输入价格",
                        InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                    ) { text ->
                        // An empty or unreadable price sends nothing.
                        val price = text.toDoubleOrNull() ?: return@asInputConfirm onTip("请输入价格")
                        //修改价格
                        showLoading()
                        // The request copies every field from the row and replaces only the price.
                        // The typed value is multiplied by 100 and rounded, so "19.99" is sent as
                        // 1999.
                        mGoodsStatusListViewModel.updateGoodsItem(
                            OpeGoodsReq(
                                goodsRes.address,
                                goodsRes.branch_id,
                                goodsRes.cate_ids,
                                goodsRes.city_id,
                                goodsRes.city_name,
                                goodsRes.district_id,
                                goodsRes.district_name,
                                goodsRes.flaw_id,
                                goodsRes.id,
                                goodsRes.grade_id,
                                goodsRes.images,
                                goodsRes.keywords,
                                goodsRes.maturity_id,
                                goodsRes.merit_id,
                                Math.round(price * 100).toInt(),
                                goodsRes.province_id,
                                goodsRes.province_name,
                                goodsRes.remark,
                                goodsRes.spec_id,
                                goodsRes.stock,
                                goodsRes.title,
                                goodsRes.weight.toInt()
                            )
                        )
                    }
                    .show()
            }

            // Stock is edited as a whole number only, so the input type has no decimal flag.
            R.id.tv_edit_stock -> {
                XPopup.Builder(context)
                    .autoOpenSoftInput(true)
                    .isRequestFocus(false)
                    .asInputConfirm(
                        "编辑库存", "请输入商品库存量", goodsRes.stock.toString(),
                        "请输入库存", InputType.TYPE_CLASS_NUMBER
                    ) { text ->
                        // An empty stock, or one past an Int, sends nothing.
                        val stock = text.toIntOrNull() ?: return@asInputConfirm onTip("请输入库存")
                        //修改库存
                        showLoading()
                        // This is the same full copy of the row with only stock replaced. The
                        // price is sent in its stored hundredths unchanged.
                        mGoodsStatusListViewModel.updateGoodsItem(
                            OpeGoodsReq(
                                goodsRes.address,
                                goodsRes.branch_id,
                                goodsRes.cate_ids,
                                goodsRes.city_id,
                                goodsRes.city_name,
                                goodsRes.district_id,
                                goodsRes.district_name,
                                goodsRes.flaw_id,
                                goodsRes.id,
                                goodsRes.grade_id,
                                goodsRes.images,
                                goodsRes.keywords,
                                goodsRes.maturity_id,
                                goodsRes.merit_id,
                                goodsRes.price.toInt(),
                                goodsRes.province_id,
                                goodsRes.province_name,
                                goodsRes.remark,
                                goodsRes.spec_id,
                                stock,
                                goodsRes.title,
                                goodsRes.weight.toInt()
                            )
                        )
                    }
                    .show()
            }
        }
    }

    /**
     * With isStart, it rebuilds every query key and fetches from startNum with clearing on.
     * Without it, it runs after a page arrives and records startNum as the next offset.
     */
    private fun requestStatus(isStart: Boolean, sortAcs: Boolean, @SortType sortAttr: Int, startNum: Int) {
        mSortAttr = sortAttr
        if (isStart) {
            mNeedClearData = true
            showLoading()
            mGetGoodsReq["start"] = "$startNum"
            // Every request asks for pages of 10 rows.
            mGetGoodsReq["num"] = "10"
            mGetGoodsReq["status"] = "$mStatus"
            mGetGoodsReq["sort_attr"] = "$sortAttr"
            // A value of "0" asks for ascending order and "1" for descending.
            mGetGoodsReq["sort"] = if (sortAcs) "0" else "1"
            //状态 0下架 1上架 -1删除
            val toJson = Gson().toJson(mConditions)
            // The JSON for the conditions is URL-encoded, so its braces, quotes and commas travel
            // as one plain string value in the map.
            val encode = URLEncoder.encode(toJson, "UTF-8")
            mGetGoodsReq["conditions"] = encode
            mGoodsStatusListViewModel.getSellerGoodsList(mGetGoodsReq)
        } else {
            mCurrentStartNum = startNum
            dismissLoading()
            // Both indicators are stopped whatever started the request, because this branch does
            // not know whether a refresh or a load-more was running.
            view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
            view!!.findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
            // Clearing the flag here means only the first page after a refresh or restart replaces
            // the list; later pages append.
            mNeedClearData = false
        }
    }
}
