package com.dalsazo.data.adapter.net

/**
 * List elements are forwarded unchecked, and an empty list passes through too.
 */
suspend fun goodsInfoBySkuIdRequest(req: List<Long>) = NetRepository.requestGetGoodsInfoBySkuId(req)
