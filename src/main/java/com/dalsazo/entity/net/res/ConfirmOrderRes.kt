/*
 * Immutable wrapper around one order_id, compared by that value alone.
 */
package com.dalsazo.entity.net.res

data class ConfirmOrderRes(
    val order_id: Long
)
