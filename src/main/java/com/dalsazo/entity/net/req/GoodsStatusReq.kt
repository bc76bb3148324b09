/*
 * Request body with a required goods_id and Int status, both immutable vals.
 */
package com.dalsazo.entity.net.req

data class GoodsStatusReq(
    val goods_id: Long,
    val status: Int
)
