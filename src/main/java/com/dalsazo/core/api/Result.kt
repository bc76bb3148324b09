/*
 * Three states a call can be in; Loading carries neither data nor an exception.
 */
package com.dalsazo.core.api

/**
 * 请求结果:成功带数据,失败带异常
 */
sealed class Result<out T> {

    data class Success<out T>(val data: T) : Result<T>()

    data class Error(val exception: Exception) : Result<Nothing>()

    object Loading : Result<Nothing>()
}
