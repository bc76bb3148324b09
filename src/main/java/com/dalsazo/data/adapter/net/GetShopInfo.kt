/*
 * No-argument getShopInfo; the list-taking overload in this package differs only by parameters.
 */
package com.dalsazo.data.adapter.net

suspend fun getShopInfo() = NetRepository.requestGetShopInfo()
