/*
 * Holds one shop's id, icon, name and order goods list; every field may be null.
 */
package com.dalsazo.entity.normal

import com.dalsazo.entity.net.res.OrderGoodsItem

data class ShopData(
    var shopId: Long?,
    var icon: String?,
    var shopName: String?,
    var goodsList: List<OrderGoodsItem>?
)
