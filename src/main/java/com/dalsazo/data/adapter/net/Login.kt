/*
 * Suspend wrapper handing a LoginReq to NetRepository.requestLogin and returning its result.
 */
package com.dalsazo.data.adapter.net

import com.dalsazo.entity.net.req.LoginReq

suspend fun login(req: LoginReq) = NetRepository.requestLogin(req)
