/*
 * Pairs an integer cate_id with an optional list of Item values; both default to null.
 */
package com.dalsazo.entity.net.res

data class ShopStatisticsRes(
	var cate_id: Int? = null,
	var items: List<Item>? = null
)
