/*
 * Binds each GoodsRes into an item_home_goods_list row, showing its labels, product and seller
 * images, attribute names, stock, price and sales. Attribute ids on the item (spec, maturity,
 * branch, merit and grade) become display names by searching the shared
 * HomeFragment.mCategoryAttrsList, so that list must be filled before rows are bound. When
 * mFromShop is true, the shop-navigation buttons are hidden.
 */
package com.velmero.app.ui.home.adapter

import android.annotation.SuppressLint
import android.content.Context
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velmero.app.R
import com.velmero.app.ui.home.HomeFragment
import com.dalsazo.core.utils.DDLog
import com.dalsazo.entity.net.res.GoodsRes
import java.math.BigDecimal

class GoodsAdapter(private val mContext: Context,
                   private val mFromShop: Boolean)
    : BaseQuickAdapter<GoodsRes, BaseViewHolder>(R.layout.item_home_goods_list, null) {

    /**
     * Registers these views so that taps on them go to the adapter's child-click listener rather
     * than to the row's item click.
     */
    init {
        addChildClickViewIds(com.velmero.app.R.id.tv_grade, R.id.iv_shopping, com.velmero.app.R.id.tv_seller_name, R.id.tv_enter_shopping, R.id.tv_more_seller)
    }
    @SuppressLint("SetTextI18n")
    override fun convert(helper: BaseViewHolder, item: GoodsRes) {
        DDLog.e("HomeAdapter -->>convert create_time:$item")
        val childList = item.cate_ids.childList  //把其他分类取出来
        // The colour is the name of the first grandchild category, childList[0].childList[0].name.
        // If either level is null or empty, it falls back to the literal 未知.
        val colorName = if (!childList.isNullOrEmpty()) {
            val subChildList = childList[0].childList
            if (!subChildList.isNullOrEmpty()) {
                subChildList[0].name
            } else {
                "未知"
            }
        } else {
            "未知"
        }
        //是否显示爆款
        if (item.labels.length > 0) {
            helper.setVisible(com.velmero.app.R.id.tv_quick, true)
            helper.setVisible(com.velmero.app.R.id.tv_quality_one, true)
            // Labels are comma-separated. "A" fills tv_quick and hides tv_quality_one, while "A,B"
            // puts A in tv_quick and B in tv_quality_one.
            val labels = item.labels.split(",")
            if (labels.size == 1) {
                helper.setText(com.velmero.app.R.id.tv_quick, labels[0])
                helper.setVisible(com.velmero.app.R.id.tv_quality_one, false)
            } else if (labels.size == 2) {
                helper.setText(com.velmero.app.R.id.tv_quick,labels[0])
                helper.setText(com.velmero.app.R.id.tv_quality_one,labels[1])
            }

        } else {
            helper.setVisible(com.velmero.app.R.id.tv_quick, false)
            helper.setVisible(com.velmero.app.R.id.tv_quality_one, false)
        }
        // Only the first image is loaded. If loading fails, the default flower icon is shown, and
        // the seller avatar below falls back to the default head icon.
        Glide.with(mContext)
                .load(item.images[0].img_url)
                .error(R.mipmap.icon_flower_default)
                .into(helper.getView(R.id.iv_flower))
        Glide.with(mContext)
                .load(item.icon)
                .error(R.mipmap.icon_default_head)
                .into(helper.getView(com.velmero.app.R.id.iv_seller_icon))

        // Each attribute name is taken from the first mCategoryAttrsList entry with a matching id,
        // or is null when no entry matches. The price is price plus premium_price, divided by 100
        // and cut down to two decimals, so a sum of 1299 shows 12.99 and 1300 shows 13.00.
        helper.setText(com.velmero.app.R.id.tv_flower_name, item.title)
                .setText(com.velmero.app.R.id.tv_flower_color, colorName)
                .setText(com.velmero.app.R.id.tv_flower_unit, HomeFragment.mCategoryAttrsList.find { it.id == item.spec_id }?.name)
                .setText(R.id.tv_flower_mature, HomeFragment.mCategoryAttrsList.find { it.id == item.maturity_id }?.name)
                .setText(R.id.tv_flower_branch_len, HomeFragment.mCategoryAttrsList.find { it.id == item.branch_id }?.name)
                .setText(R.id.tv_flower_src_location, item.city_name)
                .setText(R.id.tv_merit, HomeFragment.mCategoryAttrsList.find { it.id == item.merit_id }?.name)
                .setText(com.velmero.app.R.id.tv_grade, HomeFragment.mCategoryAttrsList.find { it.id == item.grade_id }?.name)
                .setText(com.velmero.app.R.id.tv_stock, "库存" + item.stock)
                .setText(com.velmero.app.R.id.tv_price, (BigDecimal(item.price + item.premium_price).divide(BigDecimal(100))).setScale(2, BigDecimal.ROUND_DOWN).toString())
                .setText(com.velmero.app.R.id.tv_total_sales, "销量" + item.total_sales)
                .setText(com.velmero.app.R.id.tv_seller_name, item.store_name)
                .setGone(R.id.tv_enter_shopping, mFromShop)
                .setGone(R.id.tv_more_seller, mFromShop)
    }

}
