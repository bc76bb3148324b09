/*
 * Suspend wrapper forwarding a ShoppingCartOpeReq to NetRepository.requestRemoveShoppingCart as
 * is.
 */
package com.dalsazo.data.adapter.net

import com.dalsazo.entity.net.req.ShoppingCartOpeReq

suspend fun removeShoppingCart(req: ShoppingCartOpeReq) =
    NetRepository.requestRemoveShoppingCart(req)
