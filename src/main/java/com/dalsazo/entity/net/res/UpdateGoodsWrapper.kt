package com.dalsazo.entity.net.res

/**
 * 商品更新
 *
 */
data class UpdateGoodsWrapper(
    var position: Int,
    var goodsRes: GoodsRes
)
