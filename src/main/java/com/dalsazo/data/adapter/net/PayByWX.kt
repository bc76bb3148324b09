/*
 * Suspend wrapper passing an order id to NetRepository.requestPayByWX and returning its result.
 */
package com.dalsazo.data.adapter.net

suspend fun payByWX(orderId: Long) = NetRepository.requestPayByWX(orderId)
