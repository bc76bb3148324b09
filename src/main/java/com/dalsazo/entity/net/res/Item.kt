package com.dalsazo.entity.net.res

/**
 * One sku line of ShopStatisticsRes. goods_attrs arrives as an object here; total_price is in fen.
 */
data class Item(
    var goods_title: String? = null,
    var sku_cate_str: String? = null,
    var goods_attrs: GoodAttr? = null,
    var count: Int? = null,
    var total_price: Int? = null
)
