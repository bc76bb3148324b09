/*
 * Holds registration data: only mobile, nick_name and password must be passed, and every other
 * field falls back to zero or an empty string when omitted.
 */
package com.dalsazo.entity.net.req

data class RegisterAccountReq(
    var mobile: String,
    var nick_name: String,
    var password: String,

    var sex: Int = 0,
    var province_name: String = "",
    var province_id: Long = 0,
    var city_id: Long = 0,
    var city_name: String = "",
    var district_id: Long = 0,
    var district_name: String = "",
    var detail_address: String = "",
    var icon_url: String = "",
    var remark: String = "",
    var user_name: String = "",
    var pay_code: String = ""
)
