/*
 * Binds each grouped order to a row: the header with the id and status, two operation buttons
 * chosen by order_status, and one inflated goods view per goods of every shop, added to
 * ll_dynamic_layout. While building these views it counts goods lines and total quantity in two
 * Ref.IntRef boxes. It hands those boxes, the order and the layout to the shop-name and
 * after-sales click listeners. bindGoodsAttrs, shared with the after-sales adapters, fills a goods
 * view's colour and attribute texts from HomeFragment's cached category lists.
 */
package com.velmero.app.ui.my.order.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velmero.app.R
import com.velmero.app.ui.home.HomeFragment
import com.velmero.app.utils.getOrderStatusName
import com.google.gson.Gson
import com.dalsazo.core.utils.DDLog
import com.dalsazo.entity.net.res.GoodAttr
import com.dalsazo.entity.normal.GroupOrders
import java.math.BigDecimal
import kotlin.jvm.internal.Ref

/**
 * 我的订单列表：每行一个订单，商品按店铺逐条加入 ll_dynamic_layout。
 * The left and right buttons take the texts of what OrderListFragment does for the order status:
 * 1 cancel / pay, 2 cancel, 3 sign for / call service, 4 after-sales.
 */
class OrderListAdapter(val mContext: Context) :
    BaseQuickAdapter<GroupOrders, BaseViewHolder>(R.layout.item_order_list_group) {

    init {
        // Taps on these three views reach the hosting list's child-click handler rather than the
        // row click.
        addChildClickViewIds(R.id.tv_ope_left, R.id.tv_ope_right, R.id.tv_order_details)
    }

    override fun convert(helper: BaseViewHolder, item: GroupOrders) {
        helper.setText(R.id.tv_order_code, "订单号:${item.orderInfo.id}")
            .setText(R.id.tv_status, item.orderInfo.order_status.getOrderStatusName())

        // Every branch sets the visibility of both buttons, because a recycled holder may still
        // show the buttons of the order it bound last.
        when (item.orderInfo.order_status) {
            1 -> {
                helper.setText(R.id.tv_ope_left, "取消订单").setText(R.id.tv_ope_right, "去支付")
                    .setGone(R.id.tv_ope_left, false).setGone(R.id.tv_ope_right, false)
            }
            // Statuses 2 and 4 offer a single action on the right button, so the left button is
            // hidden.
            2 -> {
                helper.setText(R.id.tv_ope_right, "取消订单")
                    .setGone(R.id.tv_ope_left, true).setGone(R.id.tv_ope_right, false)
            }
            3 -> {
                helper.setText(R.id.tv_ope_left, "签收").setText(R.id.tv_ope_right, "联系客服")
                    .setGone(R.id.tv_ope_left, false).setGone(R.id.tv_ope_right, false)
            }
            4 -> {
                helper.setText(R.id.tv_ope_right, "申请售后")
                    .setGone(R.id.tv_ope_left, true).setGone(R.id.tv_ope_right, false)
            }
            else -> {
                // Any other status, including -1, leaves the row without actions.
                helper.setGone(R.id.tv_ope_left, true).setGone(R.id.tv_ope_right, true)
            }
        }

        val llDynamicLayout = helper.getView<LinearLayout>(R.id.ll_dynamic_layout)
        // Rows are rebuilt on every bind because the holder may come back with another order's rows.
        llDynamicLayout.removeAllViews()
        // These are boxes rather than plain Ints, so the listeners created inside the loop share
        // the same counters. When a tap fires, the boxes hold the totals for the whole order, not
        // the counts at the moment the listener was made.
        val typeCount = Ref.IntRef()
        val totalGoodsCount = Ref.IntRef()

        // Example: shop A with goods of quantity 3 and 5, and shop B with one of quantity 2, give
        // typeCount 3 and totalGoodsCount 10. A shop whose goodsList is null adds no views and
        // nothing to the counts.
        item.shopDataItem.forEach { shopDataItem ->
            shopDataItem.goodsList?.forEachIndexed { index, orderGoodsItem ->
                typeCount.element += 1
                totalGoodsCount.element += orderGoodsItem.quantity
                val itemView = LayoutInflater.from(mContext).inflate(R.layout.dynamic_order_item, null)
                val ivSellerIcon = itemView.findViewById<ImageView>(R.id.iv_seller_icon)
                val tvSellerName = itemView.findViewById<TextView>(R.id.tv_seller_name)
                // Only the first goods of a shop shows the shop header.
                if (index == 0) {
                    ivSellerIcon.visibility = View.VISIBLE
                    tvSellerName.visibility = View.VISIBLE
                    Glide.with(mContext).load(shopDataItem.icon).error(R.mipmap.icon_default_head)
                        .into(ivSellerIcon)
                    tvSellerName.text = shopDataItem.shopName
                    // Only the first row of each shop gets this listener.
                    tvSellerName.setOnClickListener(
                        ShopInfoClickListener(shopDataItem, this, typeCount, totalGoodsCount, item, llDynamicLayout)
                    )
                } else {
                    // The header visibility is set in both branches, so it never depends on the
                    // layout default.
                    ivSellerIcon.visibility = View.GONE
                    tvSellerName.visibility = View.GONE
                }

                Glide.with(mContext).load(orderGoodsItem.sku_images.firstOrNull()?.img_url)
                    .error(R.mipmap.icon_flower_default)
                    .into(itemView.findViewById<ImageView>(R.id.iv_flower_icon))
                itemView.findViewById<TextView>(R.id.tv_flower_name).text = orderGoodsItem.goods_title
                // Unit price in fen, including the premium: 1200 plus 33 gives 1233, shown as
                // ￥12.33.
                itemView.findViewById<TextView>(R.id.tv_flower_price).text =
                    "￥${BigDecimal(orderGoodsItem.price + orderGoodsItem.premium_price).divide(BigDecimal(100)).toDouble()}"

                DDLog.e("OrderAdapter convert shopDataItem.goods_attrs:${orderGoodsItem.goods_attrs}")
                val specsName = bindGoodsAttrs(itemView, orderGoodsItem.sku_cate_str, orderGoodsItem.goods_attrs)
                itemView.findViewById<TextView>(R.id.tv_flower_count_details).text =
                    "${orderGoodsItem.quantity}*$specsName"

                // Line total in cents, truncated to two decimals.
                val singlePrice = BigDecimal(orderGoodsItem.quantity)
                    .multiply(BigDecimal(orderGoodsItem.price + orderGoodsItem.premium_price))
                    .divide(BigDecimal(100)).setScale(2, BigDecimal.ROUND_DOWN).toDouble()
                // Example: quantity 3 at 1233 fen is 3699, shown as ￥36.99.
                itemView.findViewById<TextView>(R.id.tv_single_note).text = "￥$singlePrice"

                val tip01 = itemView.findViewById<TextView>(R.id.tv_status_tip01)
                val tip02 = itemView.findViewById<TextView>(R.id.tv_status_tip02)
                val tip03 = itemView.findViewById<TextView>(R.id.tv_status_tip03)
                val tip04 = itemView.findViewById<TextView>(R.id.tv_status_tip04)
                // This uses the order's status, so every goods view of one order shows the same
                // first three tips. Statuses outside -1 to 4 keep the layout's own tip texts.
                when (item.orderInfo.order_status) {
                    -1 -> {
                        tip01.text = "已取消"
                        tip02.visibility = View.INVISIBLE
                        tip03.visibility = View.INVISIBLE
                        tip04.visibility = View.INVISIBLE
                    }
                    1 -> {
                        tip01.text = "待付款"
                        tip02.visibility = View.INVISIBLE
                        tip03.visibility = View.INVISIBLE
                        tip04.visibility = View.INVISIBLE
                    }
                    2 -> {
                        tip01.text = "已付款"
                        tip02.text = "待发货"
                        tip03.visibility = View.INVISIBLE
                        tip04.visibility = View.INVISIBLE
                    }
                    3 -> {
                        tip01.text = "已付款"
                        tip02.text = "已发货"
                        tip03.visibility = View.INVISIBLE
                        tip04.visibility = View.INVISIBLE
                    }
                    4 -> {
                        tip01.text = "已付款"
                        tip02.text = "已发货"
                        tip03.text = "已完成"
                        // After-sales state of the goods, with a way to look at it once requested.
                        when (orderGoodsItem.after_status) {
                            -1 -> {
                                // A cancelled request gets no look link, so tv_look_after_sales
                                // keeps the layout's visibility.
                                tip04.text = "取消售后"
                            }
                            0 -> {
                                // 0 means no request was made, so the fourth tip is hidden.
                                tip04.visibility = View.INVISIBLE
                            }
                            1 -> {
                                tip04.text = "待售后"
                                tip04.setBackgroundColor(Color.RED)
                                val tvLookAfterSales = itemView.findViewById<TextView>(R.id.tv_look_after_sales)
                                // States 1 and 2 make the link visible. State 1 wires
                                // AfterSalesClickListener and state 2 wires
                                // AfterSalesClickListener2, each given the same goods, shop,
                                // counters, order and layout.
                                tvLookAfterSales.visibility = View.VISIBLE
                                tvLookAfterSales.setOnClickListener(
                                    AfterSalesClickListener(
                                        orderGoodsItem, shopDataItem, this, typeCount, totalGoodsCount, item, llDynamicLayout
                                    )
                                )
                            }
                            2 -> {
                                tip04.text = "完成售后"
                                tip04.setBackgroundColor(Color.parseColor("#34C758"))
                                val tvLookAfterSales = itemView.findViewById<TextView>(R.id.tv_look_after_sales)
                                tvLookAfterSales.visibility = View.VISIBLE
                                tvLookAfterSales.setOnClickListener(
                                    AfterSalesClickListener2(
                                        orderGoodsItem, shopDataItem, this, typeCount, totalGoodsCount, item, llDynamicLayout
                                    )
                                )
                            }
                        }
                    }
                }

                // Views are added in loop order, so goods appear grouped by shop in the order the
                // lists hold them.
                llDynamicLayout.addView(itemView)
            }
        }
    }
}

/**
 * Fills a dynamic_order_item row's colour (the third category id of sku_cate_str) and the names of
 * its attributes; returns the spec name, which the row's count line also shows.
 */
fun bindGoodsAttrs(itemView: View, skuCateStr: String, goodsAttrs: String): String? {
    // sku_cate_str is a comma-separated list of category ids, and the colour is the third. For
    // "12,34,56" the lookup uses 56; with fewer than three parts the colour is 未知.
    val split = skuCateStr.split(",")
    val colorName = if (split.size < 3) {
        "未知"
    } else {
        // Only the list's own elements are compared; the childList of each entry is not searched.
        // No match also gives 未知. A third part that is not an integer makes toInt throw
        // NumberFormatException.
        HomeFragment.mCategoryTreeList.firstOrNull { it.id == split[2].toInt() }?.name ?: "未知"
    }
    itemView.findViewById<TextView>(R.id.tv_flower_color).text = "颜色:$colorName"

    // goods_attrs arrives as a JSON string here and is parsed into GoodAttr on every call.
    val attr = Gson().fromJson(goodsAttrs, GoodAttr::class.java)
    // Each attribute id is looked up in HomeFragment.mCategoryAttrsList. An id with no match
    // yields null, which the string template prints as the word null.
    val gradeName = HomeFragment.mCategoryAttrsList.firstOrNull { it.id == attr.grade_id }?.name
    itemView.findViewById<TextView>(R.id.tv_grade).text = "等级:$gradeName"
    val specsName = HomeFragment.mCategoryAttrsList.firstOrNull { it.id == attr.spec_id }?.name
    itemView.findViewById<TextView>(R.id.tv_flower_specs).text = "规格:$specsName"
    val matureName = HomeFragment.mCategoryAttrsList.firstOrNull { it.id == attr.maturity_id }?.name
    itemView.findViewById<TextView>(R.id.tv_flower_mature).text = "成熟度:$matureName"
    val branchName = HomeFragment.mCategoryAttrsList.firstOrNull { it.id == attr.branch_id }?.name
    itemView.findViewById<TextView>(R.id.tv_flower_branch_len).text = "长度:$branchName"
    // Only the spec name is returned. The order list shows it as quantity*spec, and the
    // after-sales list wraps it in parentheses.
    return specsName
}
