/*
 * Passes the ConfirmOrderReq straight to NetRepository.requestCreateOrder and returns its result
 * unchanged.
 */
package com.dalsazo.data.adapter.net

import com.dalsazo.entity.net.req.ConfirmOrderReq

internal suspend fun createOrder(req: ConfirmOrderReq) =
    NetRepository.requestCreateOrder(req)
