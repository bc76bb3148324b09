/*
 * Suspends on NetRepository.requestGetUserAddressList and returns its result as it comes.
 */
package com.dalsazo.data.adapter.net

suspend fun getUserAddressList() = NetRepository.requestGetUserAddressList()
