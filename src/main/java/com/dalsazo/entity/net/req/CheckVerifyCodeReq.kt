/*
 * Pairs a mobile number with a verify code; neither can be null.
 */
package com.dalsazo.entity.net.req

data class CheckVerifyCodeReq(
    var mobile: String,
    var verify_code: String
)
