package com.dalsazo.data.adapter.net

import com.dalsazo.entity.net.req.AddressOpeReq

/**
 * 地址更新
 */
internal suspend fun updateAddress(req: AddressOpeReq) = NetRepository.requestUpdateAddress(req)
