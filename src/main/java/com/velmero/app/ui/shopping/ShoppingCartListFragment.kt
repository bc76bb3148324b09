/*
 * Shows the cart grouped by shop and lets the user change counts, remove goods and check out the
 * selected ones. initView wires the list and bottom-bar controls, observes the view model's
 * LiveData plus a shared add-to-cart signal, and then starts the first load. Load results replace
 * the adapter data wholesale. Selection and counts live on the GroupGoods and GoodsRes objects,
 * and updateSelectInfoUI derives the bar's total and count from them after every change. Check-out
 * stores the selection in mCheckOutList, and onActivityResult later removes exactly those cart ids
 * in one request; when that request succeeds, the cart is reloaded.
 */
package com.velmero.app.ui.shopping

import android.content.Intent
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
import com.velmero.app.share.ShareViewModel
import com.velmero.app.ui.home.HomeFragment
import com.velmero.app.ui.order.ConfirmOrderActivity
import com.dalsazo.core.base.BaseFragment
import com.dalsazo.core.widget.CountClickView
import com.dalsazo.entity.net.req.ShoppingCartOpeReq
import com.dalsazo.entity.net.res.GoodsRes
import com.dalsazo.entity.normal.GroupGoods
import kotlinx.android.synthetic.main.fragment_shopping_cart_list.*
import java.math.BigDecimal

/**
 * 购物车列表：按店铺分组，可改数量、长按删除、勾选后结算。
 * Check-out hands the selected goods to ConfirmOrderActivity; once that order is paid (result 123)
 * the goods are removed from the cart and the list is loaded again.
 */
class ShoppingCartListFragment : BaseFragment() {
    companion object {
        /**
         * Request code for the confirm-order screen; onActivityResult acts only on results that
         * come back with this code.
         */
        const val REQUEST_CONFIRM_ORDER_CODE = 1
    }

    val mShoppingListViewModel: ShoppingCartListViewModel by createViewModelLazy(
        ShoppingCartListViewModel::class,
        ShoppingCartListViewModelStoreProducer(ShoppingCartListFragmentOwnerProducer(this))
    )
    private lateinit var mAdapter: ShoppingCartAdapter

    // The goods of the last check-out, removed from the cart once their order is paid.
    private var mCheckOutList = ArrayList<GoodsRes>()

    override fun getLayoutId(): Int = R.layout.fragment_shopping_cart_list

    override fun initView() {
        rcv_shopping_cart_list.layoutManager = LinearLayoutManager(mContext)
        mAdapter = ShoppingCartAdapter(this)
        rcv_shopping_cart_list.adapter = mAdapter
        mAdapter.setEmptyView(R.layout.layout_empty)
        // Tapping the empty view retries the load with the loading dialog shown; emptyLayout
        // exists only after setEmptyView.
        mAdapter.emptyLayout?.setOnClickListener {
            showLoading()
            mShoppingListViewModel.getShoppingCart(arrayListOf())
        }
        refresh_layout.setEnableLoadMore(false)
        // A pull refresh reloads without the loading dialog; the cart observer ends the refresh
        // animation.
        refresh_layout.setOnRefreshListener {
            mShoppingListViewModel.getShoppingCart(arrayListOf())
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
            mAdapter.notifyDataSetChanged()
            updateSelectInfoUI()
        }

        tv_check_out.setOnClickListener {
            val selectList = ArrayList<GoodsRes>()
            // Collects the selected goods of all shops in list order; the selected flag decides
            // membership, not the count.
            mAdapter.data.forEach { group -> group.goodsList.forEach { if (it.selected) selectList.add(it) } }
            if (selectList.isEmpty()) {
                onTip("请选择商品")
                return@setOnClickListener
            }
            // Saved before launching so that onActivityResult can remove these goods; a later
            // check-out overwrites it.
            mCheckOutList = selectList
            startActivityForResult(Intent(mContext, ConfirmOrderActivity::class.java).apply {
                // The selected goods travel under ConfirmOrderActivity.INTENT_KEY with their
                // current counts.
                putParcelableArrayListExtra(ConfirmOrderActivity.INTENT_KEY, selectList)
            }, REQUEST_CONFIRM_ORDER_CODE)
        }

        mShoppingListViewModel.tipValue.observe(this, Observer {
            onTip(it)
        })
        mShoppingListViewModel.shoppingCartGoodsValue.observe(this, Observer {
            dismissLoading()
            // Ends both the loading dialog and any pull refresh; the new list's flags and counts
            // then drive the bottom bar.
            refresh_layout.finishRefresh()
            mAdapter.setList(it)
            updateSelectInfoUI()
        })
        mShoppingListViewModel.updateShoppingCartValue.observe(this, Observer {
            dismissLoading()
            if (it == null) {
                // The update failed: the rows show the counts the goods still hold.
                mAdapter.notifyDataSetChanged()
                return@Observer
            }
            // On success the goods take the confirmed count and the count view is set to it, so
            // the row and the total agree.
            it.goodsRes.shoppingCartCount = it.value
            (it.countView as CountClickView).setCurrCount(it.value)
            updateSelectInfoUI()
        })
        mShoppingListViewModel.removeShoppingCartValue.observe(this, Observer {
            dismissLoading()
            // A null value leaves the rows unchanged.
            if (it == null) return@Observer
            // The goods row carries its goods as tag (set in ShoppingCartAdapter.convert).
            it.viewGroup.removeView(it.view)
            // View first, then data: removeGoods matches the tag by identity, so the tag must be
            // the adapter's own instance.
            removeGoods(it.view.tag as GoodsRes)
        })
        mShoppingListViewModel.removeShoppingCartListValue.observe(this, Observer {
            dismissLoading()
            // A true result reloads the whole cart under a fresh loading dialog; false leaves the
            // list as it is.
            if (it) {
                showLoading()
                mShoppingListViewModel.getShoppingCart(arrayListOf())
            }
        })
        // Goods added to the cart elsewhere (home, shop, details) show up here.
        getAppViewModelProvider()[ShareViewModel::class.java].getAddShoppingCartValue().observe(this, Observer {
            // Reloads without the loading dialog; a false value does nothing.
            if (it) mShoppingListViewModel.getShoppingCart(arrayListOf())
        })

        showLoading()
        mShoppingListViewModel.getShoppingCart(arrayListOf())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 123: the order of the checked-out goods was paid.
        if (requestCode == REQUEST_CONFIRM_ORDER_CODE && resultCode == 123) {
            showLoading()
            mShoppingListViewModel.removeShoppingCart(
                ShoppingCartOpeReq(ids = mCheckOutList.map { it.shoppingCartId }.toMutableList())
            )
        }
    }

    /**
     * Takes removed goods out of their shop's row, and the row out of the list once it is empty.
     */
    private fun removeGoods(goodsRes: GoodsRes) {
        // Identity is used rather than equals because the tag holds the adapter's own instance;
        // goods already gone after a reload give -1, and nothing changes.
        val index = mAdapter.data.indexOfFirst { group -> group.goodsList.any { it === goodsRes } }
        if (index < 0) return
        val group = mAdapter.data[index]
        val goodsList = group.goodsList.filter { it !== goodsRes }
        if (goodsList.isEmpty()) {
            mAdapter.removeAt(index)
        } else {
            // The rebuilt shop keeps its id, icon, name and flag; setData rebinds that row with
            // one goods view fewer.
            mAdapter.setData(index, GroupGoods(group.shopId, group.icon, group.groupName, goodsList).apply {
                selected = group.selected
            })
        }
        // The total and count drop the removed goods at once.
        updateSelectInfoUI()
    }

    /**
     * Select-all state, total (price plus premium times count, in yuan) and count of the selected
     * goods.
     */
    fun updateSelectInfoUI() {
        var selectCount = 0
        var totalPrice = BigDecimal(0)
        // An empty cart never shows select-all as checked.
        var selectAll = mAdapter.data.isNotEmpty()
        mAdapter.data.forEach { group ->
            if (!group.selected) selectAll = false
            group.goodsList.forEach {
                if (it.selected) {
                    // Counts quantities, not goods: 2 of one item and 3 of another show 结算(5).
                    selectCount += it.shoppingCartCount
                    // Worked in cents: a price of 1250, a premium of 150 and a count of 3 add 1400
                    // × 3 = 4200.
                    totalPrice = totalPrice.add(
                        BigDecimal(it.price + it.premium_price).multiply(BigDecimal(it.shoppingCartCount))
                    )
                }
            }
        }
        cb_select_all.isChecked = selectAll
        // Dividing by 100 always terminates, so BigDecimal.divide cannot throw here; 4200 shows
        // ￥42.0.
        tv_total_price.text = "￥${totalPrice.divide(BigDecimal(100)).toDouble()}"
        tv_check_out.text = "结算($selectCount)"
    }

    /**
     * One row per shop; its goods are added to ll_dynamic_layout with their select box, count and
     * long-press removal.
     */
    class ShoppingCartAdapter(val fragment: ShoppingCartListFragment) :
        BaseQuickAdapter<GroupGoods, BaseViewHolder>(R.layout.item_shopping_cart_group) {

        override fun convert(helper: BaseViewHolder, item: GroupGoods) {
            helper.setText(R.id.tv_shop_name, item.groupName)
            val cbGroupSelect = helper.getView<CheckBox>(R.id.cb_group_select)
            cbGroupSelect.isChecked = item.selected
            cbGroupSelect.isSelected = item.selected
            cbGroupSelect.setOnClickListener(GroupSelectClickListener(this, item, helper))

            val llDynamicLayout = helper.getView<LinearLayout>(R.id.ll_dynamic_layout)
            // Rows are rebuilt on every bind because the holder may come back with another shop's rows.
            llDynamicLayout.removeAllViews()
            item.goodsList.forEach { goodsRes ->
                val cartItemView = LayoutInflater.from(context).inflate(R.layout.item_cart_goods, null)
                // The tag lets the remove observer map this row back to its goods.
                cartItemView.tag = goodsRes

                val cbGoodsSelect = cartItemView.findViewById<CheckBox>(R.id.cb_goods_select)
                cbGoodsSelect.isChecked = goodsRes.selected
                cbGoodsSelect.isSelected = goodsRes.selected
                cbGoodsSelect.setOnClickListener(CartItemClickListener(goodsRes, this, llDynamicLayout, helper))

                val ivFlower = cartItemView.findViewById<ImageView>(R.id.iv_flower)
                // With no images the model is null, and Glide then shows the default flower icon.
                Glide.with(context).load(goodsRes.images.firstOrNull()?.img_url).error(R.mipmap.icon_flower_default)
                    .into(ivFlower)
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
                // Unit price only; e.g. 1250 + 150 cents shows ￥14.0, while the bar multiplies by
                // the count.
                cartItemView.findViewById<TextView>(R.id.tv_price).text =
                    "￥${BigDecimal(goodsRes.price + goodsRes.premium_price).divide(BigDecimal(100)).toDouble()}"

                // No maximum: CartItemCountClickListener itself rolls back counts above stock, and a
                // count of 0 asks to delete the goods.
                val countView = cartItemView.findViewById<CountClickView>(R.id.ccv_count)
                countView.setMinCount(0)
                // The count view starts from the goods' cart count, which the
                // updateShoppingCartValue observer rewrites on success.
                countView.setCurrCount(goodsRes.shoppingCartCount)
                countView.setAfterClickListener(
                    CartItemCountClickListener(cartItemView, goodsRes, countView, this, llDynamicLayout, helper)
                )

                // A long press on the row and a long press on the image lead to the same
                // confirm-then-remove flow.
                cartItemView.setOnLongClickListener(
                    CartItemLongClickListener(goodsRes, cartItemView, this, llDynamicLayout, helper)
                )
                ivFlower.setOnLongClickListener(
                    CartImageLongClickListener(goodsRes, cartItemView, this, llDynamicLayout, helper)
                )
                llDynamicLayout.addView(cartItemView)
            }
        }
    }
}
