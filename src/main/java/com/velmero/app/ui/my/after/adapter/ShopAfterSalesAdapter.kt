package com.velmero.app.ui.my.after.adapter

import android.content.Context
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.velmero.app.R
import com.dalsazo.entity.net.res.AfterSalesRes

/**
 * 店铺售后列表：每行一条售后申请，其商品加入 ll_dynamic_layout，同买家的行。
 * tv_ope_right opens the request for handling (ShopAfterSalesOpeActivity), tv_order_details opens
 * the order in the seller's view (ShopAfterSalesListFragment handles both).
 */
class ShopAfterSalesAdapter(mContext: Context) :
    BuyerAfterSalesAdapter(mContext, R.layout.item_shop_after_sales) {

    /** The shop sees its own price, without the premium. */
    override fun paidPrice(item: AfterSalesRes) = item.sku_price

    override fun bindOpe(helper: BaseViewHolder, item: AfterSalesRes) {
        helper.setText(R.id.tv_ope_right, if (item.status == 1) "处理售后" else "售后详情")
    }
}
