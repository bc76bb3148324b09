/*
 * Request body with the new password, its confirmation, a verification code and the mobile number.
 */
package com.dalsazo.entity.net.req

data class ResetPwdReq(
    var new_pass: String,
    var confirm_pass: String,
    var verify_code: String,
    var mobile: String
)
