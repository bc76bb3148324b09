/*
 * Holds one order line item from a network response, with goods, SKU, shop and pricing fields,
 * plus a mutable selection flag.
 */
package com.dalsazo.entity.net.res

data class OrderGoodsItem(
    val after_status: Int,
    val buyer_charge: Int,
    val checkin_by: Long,
    val checkin_time: String,
    val create_time: String,
    val goods_attrs: String,
    val goods_id: Long,
    val goods_title: String,
    val id: Long,
    val order_id: Long,
    val premium_price: Int,
    val price: Int,
    val quantity: Int,
    val shop_icon: String,
    val shop_id: Long,
    val shop_name: String,
    val shoper_charge: Int,
    val sku_cate_str: String,
    val sku_id: Long,
    val sku_images: List<SkuImage>,
    val status: Int,
    val update_by: Long,
    val update_time: String,
    val weight: Int
) {
    /**
     * Being declared in the body, this flag is left out of equals, hashCode, toString and copy, so
     * a copy starts unselected.
     */
    var selected = false
}
