/*
 * Suspends and returns whatever NetRepository.requestGetServerInfo yields, with its inferred type.
 */
package com.dalsazo.data.adapter.net

suspend fun getServerInfo() = NetRepository.requestGetServerInfo()
