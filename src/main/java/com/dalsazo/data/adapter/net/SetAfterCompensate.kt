package com.dalsazo.data.adapter.net

import com.dalsazo.entity.net.req.CompensateReq

/**
 * 售后赔偿
 */
internal suspend fun setAfterCompensate(req: CompensateReq) = NetRepository.requestSetAfterCompensate(req)
