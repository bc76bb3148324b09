/*
 * Request body for an order: delivery address with region ids and names, logistics choice,
 * contact, order_items and money, weight and fee totals. Every field is nullable and defaults to
 * null, so callers set only what they have.
 */
package com.dalsazo.entity.net.req

data class ConfirmOrderReq(
    var address: String? = null,
    var city_id: Int? = null,
    var city_name: String? = null,
    var district_id: Int? = null,
    var district_name: String? = null,
    var logistics_id: Int? = null,
    var logistics_name: String? = null,
    var mobile: String? = null,
    var name: String? = null,
    var order_items: List<OrderItem>? = null,
    var post_code: String? = null,
    var pre_logistics_fee: Int? = null,
    var pre_packaging_fee: Int? = null,
    var province_id: Int? = null,
    var province_name: String? = null,
    var total_buyer_charge: Int? = null,
    var total_discount: Double? = null,
    var total_goods: Int? = null,
    var total_money: Int? = null,
    var total_net_money: Int? = null,
    var total_premium_money: Int? = null,
    var total_shoper_charge: Int? = null,
    var total_weight: Int? = null,
    var remark: String? = null,
)
