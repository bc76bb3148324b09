/*
 * Cart operation request; every field defaults to null, so callers set only what each operation
 * needs.
 */
package com.dalsazo.entity.net.req

data class ShoppingCartOpeReq(
    var sku_id: Long? = null,
    var id: Long? = null,
    var count: Int? = null,
    var ids: MutableList<Long>? = null
)
