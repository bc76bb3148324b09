/*
 * orderId goes unchecked to NetRepository.requestGetOrderDetails, so zero or negative ids reach it
 * too.
 */
package com.dalsazo.data.adapter.net

suspend fun orderDetailsRequest(orderId: Long) = NetRepository.requestGetOrderDetails(orderId)
