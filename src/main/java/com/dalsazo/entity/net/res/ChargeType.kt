/*
 * Immutable charge type; only delete_time and id accept null.
 */
package com.dalsazo.entity.net.res

data class ChargeType (
    val code: Int,
    val delete_time: String?,
    val id: Int?,
    val name: String,
    val type: String,
    val value: String
)
