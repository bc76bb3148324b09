package com.dalsazo.entity.net.res

/**
 * 订单及其商品列表
 */
data class OrderRes(
    var items: MutableList<OrderGoodsItem>,
    val order: OrderInfo
)
