package com.dalsazo.entity.net.req

/**
 * 登录请求实体类
 */
data class LoginReq(
    var mobile: String, // 手机号（必填）
    var nick_name: String?, // 用户昵称（选填）
    var password: String? // 密码（选填）
)
