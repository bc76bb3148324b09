/*
 * Returns NetRepository.requestGetUserAccountInfo's result directly, adding no checks or mapping
 * of its own.
 */
package com.dalsazo.data.adapter.net

suspend fun getUserAccountInfo() = NetRepository.requestGetUserAccountInfo()
