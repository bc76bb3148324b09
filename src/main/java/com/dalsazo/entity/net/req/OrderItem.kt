/*
 * Mutable data class holding one ordered product's shop, good, SKU, price, charge and quantity
 * values; only quantity may be null.
 */
package com.dalsazo.entity.net.req

data class OrderItem(
    var buyer_charge: Int,
    var good_id: Long,
    var good_title: String,
    var premium_price: Int,
    var price: Int,
    var quantity: Int?,
    var shop_id: Long,
    var shop_name: String,
    var shoper_charge: Int,
    var sku_id: Long,
    var wetight: Int
)
