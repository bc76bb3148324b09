/*
 * Holds one shop's goods under a group name with a mutable selection flag.
 */
package com.dalsazo.entity.normal

import com.dalsazo.entity.net.res.GoodsRes

/**
 * 分组后的商品
 *
 */
data class GroupGoods(
    val shopId: Long,
    val icon: String,
    val groupName: String,
    val goodsList: List<GoodsRes>) {
    var selected: Boolean = false
}
