/*
 * The read-only map is forwarded unchanged to NetRepository.requestGetOrderList, and an empty map
 * passes through too.
 */
package com.dalsazo.data.adapter.net

suspend fun orderListRequest(req: Map<String, String>) = NetRepository.requestGetOrderList(req)
