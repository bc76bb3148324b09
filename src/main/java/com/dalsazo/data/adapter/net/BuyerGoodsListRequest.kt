package com.dalsazo.data.adapter.net

/**
 * The map is passed through untouched.
 */
suspend fun buyerGoodsListRequest(req: MutableMap<String, String>) = NetRepository.requestGetBuyerGoodsList(req)
