/*
 * Shows the user's favorites grouped by shop in a RecyclerView, where each shop row holds one
 * inflated view per goods item, and lets them be removed one at a time or in a batch. initView
 * wires the list, refresh, select-all and batch-removal controls, observes the view model's
 * LiveData and then starts the first load. Every load result replaces the adapter data wholesale.
 * Selection lives in the selected flags of GroupGoods and GoodsRes, so listeners flip those flags
 * and updateSelectInfoUI recomputes the bottom bar from them. A removal result either triggers a
 * reload or, for a single row, removes that row's view and then its goods through removeGoods.
 */
package com.velmero.app.ui.shopping

import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velmero.app.R
import com.velmero.app.ui.home.HomeFragment
import com.dalsazo.core.base.BaseFragment
import com.dalsazo.entity.net.req.CommonIdReq
import com.dalsazo.entity.net.res.GoodsRes
import com.dalsazo.entity.normal.CombinationView
import com.dalsazo.entity.normal.GroupGoods
import com.lxj.xpopup.XPopup
import kotlinx.android.synthetic.main.fragment_favorite_list.*
import java.math.BigDecimal

/**
 * 收藏列表：按店铺分组，可单个移除（长按或“移除”）或勾选后批量删除。
 */
class FavoriteListFragment : BaseFragment() {

    /**
     * Created lazily on first access, in the ViewModelStore supplied by the producer built from
     * this fragment.
     */
    val mFavoriteListViewModel: FavoriteListViewModel by createViewModelLazy(
        FavoriteListViewModel::class,
        FavoriteListViewModelStoreProvider(FavoriteListFragmentProvider(this))
    )
    /**
     * Set at the start of initView, before any listener or observer that reads it is registered.
     */
    private lateinit var mAdapter: FavoriteListAdapter

    override fun getLayoutId(): Int = R.layout.fragment_favorite_list

    override fun initView() {
        rcv_favorite_list.layoutManager = LinearLayoutManager(mContext)
        mAdapter = FavoriteListAdapter(this)
        rcv_favorite_list.adapter = mAdapter
        mAdapter.setEmptyView(R.layout.layout_empty)
        // emptyLayout exists only after setEmptyView, hence the safe call; tapping the empty view
        // retries the load with the loading dialog shown.
        mAdapter.emptyLayout?.setOnClickListener {
            showLoading()
            mFavoriteListViewModel.getCollectList(arrayListOf())
        }
        refresh_layout.setEnableLoadMore(false)
        // A pull refresh reloads without the loading dialog; the collect-list observer ends the
        // refresh animation.
        refresh_layout.setOnRefreshListener {
            mFavoriteListViewModel.getCollectList(arrayListOf())
        }

        cb_select_all.setOnClickListener {
            // Like a shop's toggle, only goods in stock follow select-all.
            val selected = cb_select_all.isChecked
            mAdapter.data.forEach { group ->
                group.selected = selected
                // Shop flags always follow the box, while goods with stock 0 or less keep whatever
                // flag they had.
                group.goodsList.forEach { if (it.stock > 0) it.selected = selected }
            }
            // Rebinds every shop row so the redrawn check boxes match the flags just set.
            mAdapter.notifyDataSetChanged()
            updateSelectInfoUI()
        }

        tv_remove_select.setOnClickListener {
            val selectList = ArrayList<GoodsRes>()
            // Collects the selected goods of all shops in list order; e.g. two shops with 1 and 2
            // selected goods give a list of 3.
            mAdapter.data.forEach { group -> group.goodsList.forEach { if (it.selected) selectList.add(it) } }
            if (selectList.isEmpty()) {
                onTip("请选择商品")
                return@setOnClickListener
            }
            XPopup.Builder(context).asConfirm("删除", "确定要移除选中的${selectList.size}件商品吗？") {
                showLoading()
                // Removals from the bar carry the list itself as their group (see the observer).
                selectList.forEach {
                    // One request per goods item, each keyed by its shoppingCartId.
                    mFavoriteListViewModel.removeCollect(
                        CombinationView(rcv_favorite_list, tv_remove_select, 0),
                        CommonIdReq(it.shoppingCartId)
                    )
                }
            }.show()
        }

        mFavoriteListViewModel.tipValue.observe(this, Observer {
            onTip(it)
        })
        mFavoriteListViewModel.collectListValue.observe(this, Observer {
            // Ends both the loading dialog and any pending pull refresh, whichever one started
            // this load.
            dismissLoading()
            refresh_layout.finishRefresh()
            // setList replaces every shop with the new data, and the bottom bar is then recomputed
            // from the flags that data holds.
            mAdapter.setList(it)
            updateSelectInfoUI()
        })
        mFavoriteListViewModel.removeCollectViewValue.observe(this, Observer {
            dismissLoading()
            // A null value leaves the list unchanged; only the loading dialog is dismissed.
            if (it == null) return@Observer
            if (it.viewGroup == rcv_favorite_list) {
                // A removal from the bar: results of several removals may arrive as one, so the
                // list is loaded again.
                mFavoriteListViewModel.getCollectList(arrayListOf())
                return@Observer
            }
            // The goods row carries its goods as tag (set in FavoriteListAdapter.convert).
            it.viewGroup.removeView(it.view)
            // The row view goes first, then the data; removeGoods finds the goods by identity, so
            // the tag must be the very instance held in the adapter data.
            removeGoods(it.view.tag as GoodsRes)
        })

        showLoading()
        mFavoriteListViewModel.getCollectList(arrayListOf())
    }

    /**
     * Takes removed goods out of their shop's row, and the row out of the list once it is empty.
     */
    private fun removeGoods(goodsRes: GoodsRes) {
        // Identity (===) is used rather than equals because the tag holds the adapter's own
        // instance; goods already dropped by a reload give -1, and nothing changes.
        val index = mAdapter.data.indexOfFirst { group -> group.goodsList.any { it === goodsRes } }
        if (index < 0) return
        val group = mAdapter.data[index]
        // filter builds a new list, so the old GroupGoods is replaced rather than changed in
        // place.
        val goodsList = group.goodsList.filter { it !== goodsRes }
        if (goodsList.isEmpty()) {
            mAdapter.removeAt(index)
        } else {
            // The replacement keeps the shop's id, icon, name and selected flag; setData rebinds
            // that row, which rebuilds its goods views.
            mAdapter.setData(index, GroupGoods(group.shopId, group.icon, group.groupName, goodsList).apply {
                selected = group.selected
            })
        }
        updateSelectInfoUI()
    }

    /**
     * Select-all state and number of selected goods.
     */
    fun updateSelectInfoUI() {
        var selectCount = 0
        // An empty list never shows select-all as checked.
        var selectAll = mAdapter.data.isNotEmpty()
        mAdapter.data.forEach { group ->
            if (!group.selected) selectAll = false
            // Counts goods items, not quantities: three selected goods spread over two shops show
            // 已选3件.
            group.goodsList.forEach { if (it.selected) selectCount++ }
        }
        cb_select_all.isChecked = selectAll
        tv_select_count.text = "已选${selectCount}件"
    }

    /**
     * One row per shop; its goods are added to ll_dynamic_layout with their select box and removal.
     */
    class FavoriteListAdapter(val fragment: FavoriteListFragment) :
        BaseQuickAdapter<GroupGoods, BaseViewHolder>(R.layout.item_favorite_group) {

        override fun convert(helper: BaseViewHolder, item: GroupGoods) {
            helper.setText(R.id.tv_shop_name, item.groupName)
            val cbGroupSelect = helper.getView<CheckBox>(R.id.cb_group_select)
            cbGroupSelect.isChecked = item.selected
            cbGroupSelect.isSelected = item.selected
            cbGroupSelect.setOnClickListener(FavoriteListGroupSelectListener(this, item, helper))

            val llDynamicLayout = helper.getView<LinearLayout>(R.id.ll_dynamic_layout)
            // Rows are rebuilt on every bind because the holder may come back with another shop's rows.
            llDynamicLayout.removeAllViews()
            item.goodsList.forEach { goodsRes ->
                val cartItemView = LayoutInflater.from(context).inflate(R.layout.item_favorite_goods, null)
                cartItemView.tag = goodsRes

                val cbGoodsSelect = cartItemView.findViewById<CheckBox>(R.id.cb_goods_select)
                cbGoodsSelect.isChecked = goodsRes.selected
                cbGoodsSelect.isSelected = goodsRes.selected
                cbGoodsSelect.setOnClickListener(FavoriteListSelectClickListener(goodsRes, this, llDynamicLayout, helper))

                // Goods with no images load a null model, which Glide treats as a failure, so the
                // default flower icon is shown.
                Glide.with(context).load(goodsRes.images.firstOrNull()?.img_url).error(R.mipmap.icon_flower_default)
                    .into(cartItemView.findViewById<ImageView>(R.id.iv_flower))
                // Colour is the first name two levels down in cate_ids.
                val colorName = goodsRes.cate_ids.childList.firstOrNull()?.childList?.firstOrNull()?.name ?: "未知"
                cartItemView.findViewById<TextView>(R.id.tv_flower_name).text = goodsRes.title
                cartItemView.findViewById<TextView>(R.id.tv_flower_color).text = "颜色:$colorName"
                // Grade, spec and maturity names are looked up by id in
                // HomeFragment.mCategoryAttrsList.
                cartItemView.findViewById<TextView>(R.id.tv_grade).text =
                    "等级:${HomeFragment.mCategoryAttrsList.firstOrNull { it.id == goodsRes.grade_id }?.name}"
                cartItemView.findViewById<TextView>(R.id.tv_flower_unit).text =
                    "规格:${HomeFragment.mCategoryAttrsList.firstOrNull { it.id == goodsRes.spec_id }?.name}"
                cartItemView.findViewById<TextView>(R.id.tv_flower_mature).text =
                    HomeFragment.mCategoryAttrsList.firstOrNull { it.id == goodsRes.maturity_id }?.name ?: ""
                // The price and the premium are summed and divided by 100; e.g. 1250 + 150 shows
                // ￥14.0.
                cartItemView.findViewById<TextView>(R.id.tv_price).text =
                    "￥${BigDecimal(goodsRes.price + goodsRes.premium_price).divide(BigDecimal(100)).toDouble()}"

                // The remove button and a long press on the row both remove only this one item,
                // each through its own listener.
                cartItemView.findViewById<TextView>(R.id.tv_remove).setOnClickListener(
                    FavoriteListRemoveClickListener(cartItemView, goodsRes, this, llDynamicLayout, helper)
                )
                cartItemView.setOnLongClickListener(
                    FavoriteListLongClickListener(goodsRes, cartItemView, this, llDynamicLayout, helper)
                )
                llDynamicLayout.addView(cartItemView)
            }
        }
    }
}
