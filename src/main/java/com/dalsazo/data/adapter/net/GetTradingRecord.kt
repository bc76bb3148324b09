package com.dalsazo.data.adapter.net

/**
 * Forwards req as given, null included, with no checks of its own.
 */
suspend fun getTradingRecord(req: Map<*, *>?) = NetRepository.requestGetTradingRecord(req)
