package com.dalsazo.data.adapter.net

import com.dalsazo.entity.net.req.ShoppingCartOpeReq

/**
 * 购物车更新
 */
internal suspend fun updateShoppingCart(req: ShoppingCartOpeReq) = NetRepository.requestUpdateShoppingCart(req)
