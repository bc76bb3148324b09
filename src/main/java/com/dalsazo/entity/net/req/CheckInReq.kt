/*
 * Holds one item id, a list of ids, or both; each defaults to null.
 */
package com.dalsazo.entity.net.req

data class CheckInReq(
    var item_id: Long? = null,
    var item_ids: MutableList<Long>? = null
)
