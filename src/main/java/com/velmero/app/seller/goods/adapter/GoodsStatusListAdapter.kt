/*
 * Binds each GoodsRes into an item_seller_goods_list row, and every row shows the one goods status
 * given to the constructor. The adapter reports taps on the four edit buttons through its
 * child-click callback. Grade, spec and maturity names are found by id in
 * HomeFragment.mCategoryAttrsList. When no entry matches, the template prints "null".
 */
package com.velmero.app.seller.goods.adapter

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velmero.app.R
import com.velmero.app.ui.home.HomeFragment
import com.velmero.app.utils.getGoodsStatusName
import com.dalsazo.core.utils.DDLog
import com.dalsazo.entity.net.res.GoodsRes
import com.dalsazo.entity.normal.GoodsStatus

import java.math.BigDecimal

class GoodsStatusListAdapter(private val mContext: Context, @GoodsStatus private val mGoodsStatus: Int)
    : BaseQuickAdapter<GoodsRes, BaseViewHolder>(R.layout.item_seller_goods_list, null) {

    init {
        // Only the views registered here raise child-click events, so each new row button must be
        // added to this list.
        addChildClickViewIds(R.id.tv_edit_price,
            R.id.tv_edit_stock,
            R.id.tv_edit_off_or_upper,
            R.id.tv_edit_more)
    }

    override fun convert(helper: BaseViewHolder, item: GoodsRes) {
        DDLog.e("GoodsStatusListAdapter -->>convert create_time:$item")
        // Takes the name of the first child's first child under cate_ids. If either level is null
        // or empty, it uses the fixed placeholder instead. For example, cate_ids.childList =
        // [A(childList=[Red])] gives "Red".
        val colorStr = item.cate_ids.childList.let {
            if (it.isNullOrEmpty()) {
                "未知"
            } else {
                it[0].childList.let { colorList ->
                    if (colorList.isNullOrEmpty()) {
                        "未知"
                    } else {
                        colorList[0].name
                    }
                }
            }
        }
        // With no images, the row shows the default picture.
        if (!item.images.isNullOrEmpty()) {
            val flowerUrl = item.images[0].img_url
            // error() swaps in the default picture when the URL fails to load.
            Glide.with(mContext).load(flowerUrl).error(R.mipmap.icon_flower_default)
                .into(helper.getView<ImageView>(R.id.iv_flower))
        } else {
            Glide.with(mContext).load(R.mipmap.icon_flower_default).into(helper.getView<ImageView>(R.id.iv_flower))
        }

        // Price is divided by 100 and cut, not rounded, to two decimals, so 1999 shows "19.99".
        // Weight is divided by 1000 the same way, so 1234 shows "1.23kg". The shelf-toggle label
        // depends only on mGoodsStatus, not on the item.
        helper.setText(R.id.tv_flower_name, item.title)
            .setText(R.id.tv_goods_status, mGoodsStatus.getGoodsStatusName())
            .setText(R.id.tv_stock, "库存:${item.stock}")
            .setText(R.id.tv_price,
                BigDecimal(item.price).divide(BigDecimal(100)).setScale(2, BigDecimal.ROUND_DOWN).toString())
            .setText(R.id.tv_flower_color, "颜色:${colorStr}")
            .setText(R.id.tv_grade, "等级:${HomeFragment.mCategoryAttrsList.firstOrNull { it.id == item.grade_id }?.name}")
            .setText(R.id.tv_flower_unit, "规格:${HomeFragment.mCategoryAttrsList.firstOrNull {
                it.id == item.spec_id
            }?.name}")
            .setText(R.id.tv_flower_weight,"重量:${BigDecimal(item.weight).divide(BigDecimal(1000)).setScale(2, BigDecimal.ROUND_DOWN)}kg")
            .setText(R.id.tv_flower_mature,"成熟度:${HomeFragment.mCategoryAttrsList.firstOrNull {
                it.id == item.maturity_id }?.name}")
            .setText(R.id.tv_total_sales,"总销量:${item.total_sales}")
            .setText(R.id.tv_edit_off_or_upper,if (mGoodsStatus == GoodsStatus.GOODS_STATUS_TYPE_OF_UPPER) "下架" else "上架")
    }
}
