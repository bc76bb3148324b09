/*
 * Suspend wrapper forwarding an AppealReq to NetRepository.requestSetAfterAppeal as is.
 */
package com.dalsazo.data.adapter.net

import com.dalsazo.entity.net.req.AppealReq

suspend fun setAfterAppeal(req: AppealReq) = NetRepository.requestSetAfterAppeal(req)
