package com.dalsazo.data.adapter.net

/**
 * Forwards req as given, with no checks of its own.
 */
suspend fun getTradingRecord(req: Map<String, String>) = NetRepository.requestGetTradingRecord(req)
