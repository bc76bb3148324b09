package com.dalsazo.entity.net.res

/**
 * 登录返回实体类
 */
data class LoginRes(
    val token: String, // 登录token
    val user_type: Int // 用户类型，见 UserType
)
