/*
 * Forwards req to NetRepository.requestCreateGoods as it is and returns that call's result to the
 * coroutine caller.
 */
package com.dalsazo.data.adapter.net

import com.dalsazo.entity.net.req.OpeGoodsReq

internal suspend fun createGoods(req: OpeGoodsReq) =
    NetRepository.requestCreateGoods(req)
