package com.dalsazo.data.adapter.net

/**
 * Forwards req unchanged, null included, to the repository order-list request.
 */
suspend fun getShopOrderList(req: Map<*, *>?) = NetRepository.requestGetShopOrderList(req)
