/*
 * Holds one cart entry; every property is read-only, non-null and required when constructing.
 */
package com.dalsazo.entity.net.res

data class ShoppingCartRes(
	val count: Int,
	val create_time: String,
	val delete_time: String,
	val id: Long,
	val sku_id: Long,
	val update_time: String,
	val user_id: Long
)
