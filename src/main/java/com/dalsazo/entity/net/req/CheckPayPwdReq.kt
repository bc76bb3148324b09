/*
 * Wraps a single nullable pay code string.
 */
package com.dalsazo.entity.net.req

data class CheckPayPwdReq(
    var pay_code: String?,
)
