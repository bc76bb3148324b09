/*
 * Suspend wrapper forwarding a ResetPwdReq to NetRepository.requestResetPwd and returning its
 * result.
 */
package com.dalsazo.data.adapter.net

import com.dalsazo.entity.net.req.ResetPwdReq

suspend fun resetPwd(req: ResetPwdReq) = NetRepository.requestResetPwd(req)
