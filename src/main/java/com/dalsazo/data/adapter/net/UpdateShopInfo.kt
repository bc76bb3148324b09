package com.dalsazo.data.adapter.net

import com.dalsazo.entity.net.req.UpdateShopInfoReq

// 更新店铺信息
internal suspend fun updateShopInfo(req: UpdateShopInfoReq) = NetRepository.requestUpdateShopInfo(req)
