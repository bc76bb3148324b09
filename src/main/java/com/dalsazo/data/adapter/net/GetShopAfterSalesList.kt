package com.dalsazo.data.adapter.net

/**
 * Forwards req as given, so a null map reaches NetRepository unchanged.
 */
suspend fun getShopAfterSalesList(req: Map<*, *>?) = NetRepository.requestGetShopAfterSalesList(req)
