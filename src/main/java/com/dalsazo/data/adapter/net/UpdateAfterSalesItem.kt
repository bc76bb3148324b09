package com.dalsazo.data.adapter.net

import com.dalsazo.entity.net.req.AfterSalesOpeReq

/**
 * 售后条目更新
 */
internal suspend fun updateAfterSalesItem(req: AfterSalesOpeReq) = NetRepository.requestUpdateAfterSalesItem(req)
