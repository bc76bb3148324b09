/*
 * Binds each after-sales request to a list row: the header texts, one goods view built inside
 * ll_dynamic_layout, and a four-step status strip. ShopAfterSalesAdapter reuses this convert with
 * its own layout. It overrides only the open hooks paidPrice and bindOpe, so the buyer and shop
 * rows differ just in their price basis and operation buttons. The ids registered in init send
 * taps on the three buttons to the hosting list.
 */
package com.velmero.app.ui.my.after.adapter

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
import com.velmero.app.ui.my.order.adapter.bindGoodsAttrs
import com.dalsazo.entity.net.res.AfterSalesRes
import java.math.BigDecimal

/**
 * 买家售后列表：每行一条售后申请，其商品加入 ll_dynamic_layout。
 * tv_ope_left cancels a pending request (status 1), tv_ope_right opens it, tv_order_details opens
 * the order (BuyerAfterSalesListFragment handles the three).
 */
open class BuyerAfterSalesAdapter(private val mContext: Context, layoutResId: Int = R.layout.item_buyer_after_sales) :
    BaseQuickAdapter<AfterSalesRes, BaseViewHolder>(layoutResId) {

    init {
        // Registering these ids routes taps on the three views to the adapter's child-click
        // listener instead of the row click.
        addChildClickViewIds(R.id.tv_order_details, R.id.tv_ope_right, R.id.tv_ope_left)
    }

    override fun convert(helper: BaseViewHolder, item: AfterSalesRes) {
        helper.setText(R.id.tv_order_code, "订单号:${item.order_id}")
            .setText(
                R.id.tv_status, when (item.status) {
                    -1 -> "已取消"
                    1 -> "待处理"
                    2 -> "已完成"
                    else -> ""
                }
            )
        // Called before the goods view is built. The shop subclass overrides it to set its own
        // operation button.
        bindOpe(helper, item)

        val llDynamicLayout = helper.getView<LinearLayout>(R.id.ll_dynamic_layout)
        // Clears the views left by an earlier bind of this recycled holder, so the row shows
        // exactly one goods view.
        llDynamicLayout.removeAllViews()
        // A new view is inflated on every bind, so each status branch below only has to change
        // what differs from the layout's defaults.
        val itemView = LayoutInflater.from(mContext).inflate(R.layout.dynamic_order_item, null)
        Glide.with(mContext).load(item.shop_icon).error(R.mipmap.icon_default_head)
            .into(itemView.findViewById<ImageView>(R.id.iv_seller_icon))
        itemView.findViewById<TextView>(R.id.tv_seller_name).text = item.shop_name
        Glide.with(mContext).load(item.sku_images.firstOrNull()?.img_url).error(R.mipmap.icon_flower_default)
            .into(itemView.findViewById<ImageView>(R.id.iv_flower_icon))
        itemView.findViewById<TextView>(R.id.tv_flower_name).text = item.goods_title
        // Prices are in fen. A sku_price of 1250 plus a premium of 50 gives 1300, shown as ￥13.0;
        // the shop subclass shows ￥12.5 for the same item.
        itemView.findViewById<TextView>(R.id.tv_flower_price).text =
            "￥${BigDecimal(paidPrice(item)).divide(BigDecimal(100)).toDouble()}"

        val specsName = bindGoodsAttrs(itemView, item.sku_cate_str, item.goods_attrs)
        itemView.findViewById<TextView>(R.id.tv_flower_count_details).text = "${item.sku_quantity}*($specsName)"

        val singlePrice = BigDecimal(item.sku_quantity)
            .multiply(BigDecimal(paidPrice(item)))
            .divide(BigDecimal(100)).setScale(2, BigDecimal.ROUND_DOWN).toDouble()
        itemView.findViewById<TextView>(R.id.tv_single_note).text = "￥$singlePrice"

        val tip01 = itemView.findViewById<TextView>(R.id.tv_status_tip01)
        val tip02 = itemView.findViewById<TextView>(R.id.tv_status_tip02)
        val tip03 = itemView.findViewById<TextView>(R.id.tv_status_tip03)
        val tip04 = itemView.findViewById<TextView>(R.id.tv_status_tip04)
        when (item.status) {
            -1 -> {
                tip01.text = "已取消"
                tip02.visibility = View.INVISIBLE
                tip03.visibility = View.INVISIBLE
                tip04.visibility = View.INVISIBLE
            }
            1 -> {
                tip01.text = "已付款"
                tip02.text = "已发货"
                tip03.text = "已完成"
                tip04.text = "待售后"
                // Red marks a request that is still waiting; a handled one gets green below.
                tip04.setBackgroundColor(Color.RED)
            }
            2 -> {
                tip01.text = "已付款"
                tip02.text = "已发货"
                tip03.text = "已完成"
                tip04.text = "已处理"
                tip04.setBackgroundColor(Color.parseColor("#34C758"))
            }
            else -> {
                tip01.visibility = View.INVISIBLE
                tip02.visibility = View.INVISIBLE
                tip03.visibility = View.INVISIBLE
                tip04.visibility = View.INVISIBLE
            }
        }
        llDynamicLayout.addView(itemView)
    }

    /** The buyer paid price plus premium. */
    protected open fun paidPrice(item: AfterSalesRes) = item.sku_price + item.sku_premium_price

    /** Only a pending request can still be cancelled. */
    protected open fun bindOpe(helper: BaseViewHolder, item: AfterSalesRes) {
        // Hidden unless the status is 1, so cancelled and finished requests show no cancel button.
        helper.setGone(R.id.tv_ope_left, item.status != 1)
    }
}
