package com.dalsazo.data.adapter.net

/**
 * Untyped map, so keys and values are not checked by the compiler.
 */
internal suspend fun getAfterSalesList(req: Map<*, *>) =
    NetRepository.requestGetAfterSalesList(req)
