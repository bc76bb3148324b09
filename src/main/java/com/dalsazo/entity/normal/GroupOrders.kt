/*
 * Pairs one order's info with that order's goods, grouped by shop.
 */
package com.dalsazo.entity.normal

import com.dalsazo.entity.net.res.OrderInfo

data class GroupOrders(
    var orderInfo: OrderInfo,
    var shopDataItem: List<ShopData>
)
