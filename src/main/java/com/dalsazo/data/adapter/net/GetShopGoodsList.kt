/*
 * Hands req unchanged to NetRepository.requestGetShopGoodsList and returns its result directly.
 */
package com.dalsazo.data.adapter.net

suspend fun getShopGoodsList(req: MutableMap<String, String>) = NetRepository.requestGetShopGoodsList(req)
