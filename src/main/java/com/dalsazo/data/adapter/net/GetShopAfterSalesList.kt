package com.dalsazo.data.adapter.net

/**
 * Forwards req as given to NetRepository.
 */
suspend fun getShopAfterSalesList(req: MutableMap<String, String>) = NetRepository.requestGetShopAfterSalesList(req)
