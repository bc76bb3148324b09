package com.dalsazo.data.adapter.net

/**
 * Passes req through unchanged; the return type follows NetRepository's method.
 */
suspend fun getSellerGoodsList(req: MutableMap<String, String>) = NetRepository.requestGetSellerGoodsList(req)
