/*
 * Suspend wrapper forwarding a PayByBalanceReq to NetRepository.requestPayByBalance as is.
 */
package com.dalsazo.data.adapter.net

import com.dalsazo.entity.net.req.PayByBalanceReq

suspend fun payByBalance(req: PayByBalanceReq) =
    NetRepository.requestPayByBalance(req)
