/*
 * Binds one seller order (OrderRes) into an order card, with one row inflated per order item
 * inside ll_dynamic. While building the rows it sums the piece count, the kind count and the
 * seller money, then writes these to the card footer. Item selection is kept in each item's
 * selected flag. Clicking a row checkbox flips that flag and rebinds the whole card, which
 * recomputes the select-all box. When a time window is supplied, an order's create_time decides
 * whether its checkboxes and settlement button are shown.
 */
package com.velmero.app.seller.sorting.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.TimeUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velmero.app.R
import com.velmero.app.ui.home.HomeFragment
import com.google.gson.Gson
import com.dalsazo.core.utils.DDLog
import com.dalsazo.entity.dao.CategoryAttrs
import com.dalsazo.entity.dao.CategoryTree
import com.dalsazo.entity.net.res.GoodAttr
import com.dalsazo.entity.net.res.OrderRes
import com.dalsazo.entity.normal.OrderStatus

import java.math.BigDecimal
import java.util.Date

/**
 * mWaitInserted picks the second status label for paid orders. mCanShowInsertTime is the time
 * window. mDeliveryAddress is written to every card.
 */
class SortStatusListAdapter(
        private val mContext: Context,
        private val mWaitInserted: Boolean,
        private val mCanShowInsertTime: ArrayList<Date>,
        private val mDeliveryAddress: String?
) :
        BaseQuickAdapter<OrderRes, BaseViewHolder>(R.layout.item_shop_order_list) {

    /**
     * Taps on these views go to whatever child click listener the host registers. The select-all
     * box and settlement button are not handled inside this adapter.
     */
    init {
        addChildClickViewIds(
                R.id.tv_order_details,
                R.id.tv_ope_right,
                R.id.tv_ope_left,
                R.id.check_box_all,
                R.id.tv_settlement
        )
    }

    /**
     * Accumulators for the footer. With no items, the counts stay 0 and the total becomes 0.00.
     */
    override fun convert(helper: BaseViewHolder, item: OrderRes) {
        var allFlowerCount = 0
        var finalSellerMoney = BigDecimal.ZERO
        var kindCount = 0
        helper.setText(R.id.tv_container_num, "货柜号:" + item.order.container_id)
                .setText(R.id.tv_order_time, "付款时间:" + item.order.pay_time)
                .setText(R.id.tv_order_id, "订单号:" + item.order.id)
                .setText(R.id.tv_buyer_id, "买家:" + item.order.user_id)
                .setText(R.id.tv_buyer_location, item.order.province_name + item.order.city_name)
        // 遍历出数目
        val llDynamic = helper.getView<LinearLayout>(R.id.ll_dynamic)
        // View holders are recycled, so rows left from a previously bound order must be cleared
        // before new rows are added.
        llDynamic.removeAllViews()
        // Starts true and is ANDed with every item's flag. An order with no items therefore shows
        // select-all as selected.
        var selectAll = true
        item.items.forEach {
            kindCount++
            allFlowerCount += it.quantity
            val lineView = LayoutInflater.from(mContext).inflate(R.layout.dynamic_sorting_order_item, null)
            val checkBox = lineView.findViewById<CheckBox>(R.id.check_box_item)
            checkBox.isSelected = it.selected
            selectAll = selectAll && it.selected
            // With an empty window list, visibility is left as the layout defines it. Otherwise
            // indices 0 and 1 are read, so a non-empty list is expected to hold both bounds.
            if (mCanShowInsertTime.isNotEmpty()) {
                val timeMillis = TimeUtils.string2Millis(item.order.create_time)
                // Both bounds are exclusive, so a create_time exactly equal to either date hides
                // the checkbox.
                val canShow = (timeMillis > mCanShowInsertTime[0].time) && timeMillis < (mCanShowInsertTime[1]).time
                if (canShow) {
                    checkBox.visibility = View.VISIBLE
                } else {
                    checkBox.visibility = View.GONE
                }
            }
            checkBox.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    view!!.isSelected = !view.isSelected
                    it.selected = view.isSelected
                    // Rebinding the card position reruns convert, so the select-all state reflects
                    // the changed flag.
                    notifyItemChanged(helper.adapterPosition)
                }

            })

            // 加载图片
            Glide.with(mContext)
                    .load(it.sku_images[0].img_url)
                    .error(R.mipmap.icon_flower_default)
                    .into(lineView.findViewById<ImageView>(R.id.iv_flower_icon))
            // 花名称
            lineView.findViewById<TextView>(R.id.tv_flower_name).text = it.goods_title
            // 花价格
            lineView.findViewById<TextView>(R.id.tv_flower_price).text =
                    "￥" + BigDecimal(it.price).divide(BigDecimal(100)).toDouble()

            // Price is shown after dividing by 100. For example, 1250 becomes 12.5 and is rendered
            // as "￥12.5".
            DDLog.i("SortStatusListAdapter orderGoodsItem.price:${it.price}" + ",orderGoodsItem.premium_price:${it.premium_price}")

            // 花颜色
            val skuCateIds = it.sku_cate_str.split(",")
            // For sku_cate_str "3,17,42", the third id 42 is looked up in
            // HomeFragment.mCategoryTreeList. Fewer than three ids, or no matching tree, keeps the
            // fallback label.
            var colorCate = "未知"
            // 颜色分类 id 在第三个
            if (skuCateIds.size >= 3) {
                val colorTree: CategoryTree? = HomeFragment.mCategoryTreeList.find { tree ->
                    tree.id == skuCateIds[2].toInt()
                }
                colorCate = colorTree?.name ?: "未知"
            }
            lineView.findViewById<TextView>(R.id.tv_flower_color).text = "颜色:" + colorCate
            // goods_attrs is JSON parsed into GoodAttr. Its grade, spec, maturity and branch ids
            // are each matched against HomeFragment.mCategoryAttrsList.
            val goodAttr = Gson().fromJson<GoodAttr>(it.goods_attrs, GoodAttr::class.java)
            // 设置等级
            var gradeAttr: CategoryAttrs? = HomeFragment.mCategoryAttrsList.find { attr ->
                attr.id == goodAttr.grade_id
            }
            lineView.findViewById<TextView>(R.id.tv_grade).text = "等级:" + gradeAttr?.name
            // 规格
            var specAttr: CategoryAttrs? = HomeFragment.mCategoryAttrsList.find { attr ->
                attr.id == goodAttr.spec_id
            }
            lineView.findViewById<TextView>(R.id.tv_flower_specs).text = "规格:" + specAttr?.name
            // 成熟度 maturity
            var matureAttr: CategoryAttrs? = HomeFragment.mCategoryAttrsList.find { attr ->
                attr.id == goodAttr.maturity_id
            }
            lineView.findViewById<TextView>(R.id.tv_flower_mature).text = "成熟度:" + matureAttr?.name
            // 枝长 branch
            var branchAttr: CategoryAttrs? = HomeFragment.mCategoryAttrsList.find { attr ->
                attr.id == goodAttr.branch_id
            }
            lineView.findViewById<TextView>(R.id.tv_flower_branch_len).text = "枝长:" + branchAttr?.name
            // 花数量规格价格
            lineView.findViewById<TextView>(R.id.tv_flower_count_details).text = "${it.quantity}*(${specAttr?.name})"
            // 花数量规格价格小计
            val subMoney = BigDecimal(it.price).multiply(BigDecimal(it.quantity)).divide(BigDecimal(100)).setScale(2)
            // Price 1250 with quantity 3 gives 3750/100 = 37.50. That subtotal is shown on the row
            // and added to the card total.
            finalSellerMoney += subMoney
            lineView.findViewById<TextView>(R.id.tv_single_note).text = "￥" + subMoney

            // Each row is freshly inflated, so tip labels a status branch does not set keep their
            // layout defaults. Statuses not listed here set no tip text.
            when (item.order.order_status) {
                OrderStatus.ORDER_STATUS_TYPE_OF_CANCEL -> {
                    lineView.findViewById<TextView>(R.id.tv_status_tip01).text = "已取消"
                }
                OrderStatus.ORDER_STATUS_TYPE_OF_WAIT_PAY -> {
                    lineView.findViewById<TextView>(R.id.tv_status_tip01).text = "待付款"
                }
                OrderStatus.ORDER_STATUS_TYPE_PAYED -> {
                    lineView.findViewById<TextView>(R.id.tv_status_tip01).text = "已付款"
                    if (mWaitInserted) {
                        lineView.findViewById<TextView>(R.id.tv_status_tip02).text = "待入位"
                    } else {
                        lineView.findViewById<TextView>(R.id.tv_status_tip02).text = "待发货"
                    }

                }
                OrderStatus.ORDER_STATUS_TYPE_OF_DELIVERED -> {
                    lineView.findViewById<TextView>(R.id.tv_status_tip01).text = "已付款"
                    lineView.findViewById<TextView>(R.id.tv_status_tip02).text = "已发货"
                }
                OrderStatus.ORDER_STATUS_TYPE_OF_COMPLETED -> {
                    lineView.findViewById<TextView>(R.id.tv_status_tip01).text = "已付款"
                    lineView.findViewById<TextView>(R.id.tv_status_tip02).text = "已发货"
                    lineView.findViewById<TextView>(R.id.tv_status_tip03).text = "已完成"
                }
            }
            llDynamic.addView(lineView)
        }
        // The select-all box reflects the items' flags: it is selected only when every item is
        // selected.
        if (!selectAll) {
            helper.getView<View>(R.id.check_box_all).isSelected = false
        } else {
            helper.getView<View>(R.id.check_box_all).isSelected = true
        }
        // kindCount counts entries while allFlowerCount sums quantities. Items with quantities 3
        // and 5 give "共2种8件".
        helper.setText(R.id.tv_order_type_count, "共" + kindCount + "种" + allFlowerCount + "件")
                .setText(R.id.tv_seller_discount, "0.0")
                .setText(R.id.tv_delivery, mDeliveryAddress)
                .setText(R.id.tv_total_price, finalSellerMoney.setScale(2).toString())
        // Same exclusive window test as for each row, applied here to the settlement button and
        // select-all box. An empty list leaves their visibility as it was, which on a recycled
        // holder may come from an earlier binding.
        if (mCanShowInsertTime.isNotEmpty()) {
            val timeMillis = TimeUtils.string2Millis(item.order.create_time)
            val canShow = (timeMillis > mCanShowInsertTime[0].time) && timeMillis < (mCanShowInsertTime[1]).time
            helper.setGone(R.id.tv_settlement, !canShow)
                    .setGone(R.id.check_box_all, !canShow)
        }
    }
}
