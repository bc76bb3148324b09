/*
 * Overloads getShopInfo with shop ids, forwarding shopIdList untouched to
 * NetRepository.requestGetShopInfo.
 */
package com.dalsazo.data.adapter.net

suspend fun getShopInfo(shopIdList: List<Long>) = NetRepository.requestGetShopInfo(shopIdList)
