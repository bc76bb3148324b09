/*
 * Passes req straight to NetRepository.requestCreateAfterSalesItem and returns its result; it
 * suspends, so only coroutines can call it.
 */
package com.dalsazo.data.adapter.net

import com.dalsazo.entity.net.req.AfterSalesOpeReq

internal suspend fun createAfterSalesItem(req: AfterSalesOpeReq) =
    NetRepository.requestCreateAfterSalesItem(req)
