/*
 * Holds one shop record in mutable properties; each property is nullable and defaults to null, so
 * a value absent at construction stays null.
 */
package com.dalsazo.entity.net.res

data class ShopInfoRes(
	var icon: String? = null,
	var address: String? = null,
	var apply_id: Long? = null,
	var city_id: Int? = null,
	var city_name: String? = null,
	var create_by: Long? = null,
	var create_time: String? = null,
	var district_id: Int? = null,
	var district_name: String? = null,
	var id: Long? = null,
	var province_id: Int? = null,
	var province_name: String? = null,
	var status: Int? = null,
	var store_name: String? = null,
	var update_by: Long? = null,
	var update_time: String? = null,
	var user_id: Long? = null
)
