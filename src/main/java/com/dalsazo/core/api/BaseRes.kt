package com.dalsazo.core.api

/**
 * data class 类型为 BaseRes
 */
data class BaseRes<T>(val code: Int, val msg: String, val data: T)
