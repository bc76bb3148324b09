/*
 * Suspend wrapper forwarding a CommonIdReq to NetRepository.requestRemoveCollect as is.
 */
package com.dalsazo.data.adapter.net

import com.dalsazo.entity.net.req.CommonIdReq

suspend fun removeCollect(req: CommonIdReq) =
    NetRepository.requestRemoveCollect(req)
