package com.dalsazo.data.adapter.net

/**
 * List elements are forwarded untyped and unchecked, and an empty list passes through too.
 */
suspend fun goodsInfoBySkuIdRequest(req: List<*>) = NetRepository.requestGetGoodsInfoBySkuId(req)
