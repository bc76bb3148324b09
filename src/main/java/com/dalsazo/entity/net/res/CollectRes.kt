/*
 * Immutable record linking a user_id to a sku_id, with timestamp strings.
 */
package com.dalsazo.entity.net.res

data class CollectRes(
    val create_time: String,
    val delete_time: String,
    val id: Long,
    val sku_id: Long,
    val update_time: String,
    val user_id: Long
)
