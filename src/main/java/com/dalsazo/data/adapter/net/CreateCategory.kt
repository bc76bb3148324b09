/*
 * Hands req unchanged to NetRepository.requestCreateCategory and returns whatever that suspending
 * call yields.
 */
package com.dalsazo.data.adapter.net

import com.dalsazo.entity.net.req.OpeCategoryReq

internal suspend fun createCategory(req: OpeCategoryReq) =
    NetRepository.requestCreateCategory(req)
