package com.dalsazo.data.adapter.net

/**
 * The map goes to NetRepository as is.
 */
internal suspend fun getAfterSalesList(req: Map<String, String>) =
    NetRepository.requestGetAfterSalesList(req)
