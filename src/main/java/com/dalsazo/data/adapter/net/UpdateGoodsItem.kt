package com.dalsazo.data.adapter.net

import com.dalsazo.entity.net.req.OpeGoodsReq

/**
 * 商品更新
 */
internal suspend fun updateGoodsItem(req: OpeGoodsReq) = NetRepository.requestUpdateGoods(req)
