package com.dalsazo.data.adapter.net

/**
 * Passes req through unchanged, null included; the return type follows NetRepository's method.
 */
suspend fun getSellerGoodsList(req: Map<*, *>?) = NetRepository.requestGetSellerGoodsList(req)
