/*
 * Top-level suspend wrapper whose inferred return type is whatever
 * NetRepository.requestGetUserInfo returns.
 */
package com.dalsazo.data.adapter.net

suspend fun getUserInfo() = NetRepository.requestGetUserInfo()
