package com.dalsazo.data.adapter.net

/**
 * The map is passed through untouched, so its keys and value types go unchecked here.
 */
suspend fun buyerGoodsListRequest(req: Map<*,*>) = NetRepository.requestGetBuyerGoodsList(req)
