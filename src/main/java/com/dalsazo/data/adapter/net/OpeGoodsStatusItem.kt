/*
 * Suspend wrapper forwarding a GoodsStatusReq to NetRepository.requestGetGoodsStatusItem as is.
 */
package com.dalsazo.data.adapter.net

import com.dalsazo.entity.net.req.GoodsStatusReq

suspend fun opeGoodsStatusItem(req: GoodsStatusReq) =
    NetRepository.requestGetGoodsStatusItem(req)
