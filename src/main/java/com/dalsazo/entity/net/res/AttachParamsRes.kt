/*
 * Carries one key-value parameter entry with an id, a remark and a status code.
 */
package com.dalsazo.entity.net.res

data class AttachParamsRes
(
    val id: Int,
    val param_key: String,
    val param_value: String,
    val remark: String,
    val status: Int
)
