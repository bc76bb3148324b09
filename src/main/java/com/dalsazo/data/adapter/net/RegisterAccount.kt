/*
 * Suspend wrapper forwarding a RegisterAccountReq to NetRepository.requestRegisterAccount as is.
 */
package com.dalsazo.data.adapter.net

import com.dalsazo.entity.net.req.RegisterAccountReq

suspend fun registerAccount(req: RegisterAccountReq) =
    NetRepository.requestRegisterAccount(req)
