package com.dalsazo.data.adapter.net

/**
 * Forwards req unchanged to the repository order-list request.
 */
suspend fun getShopOrderList(req: Map<String, String>) = NetRepository.requestGetShopOrderList(req)
