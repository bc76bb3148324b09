package com.dalsazo.data.adapter.net

import com.dalsazo.entity.dao.User

/**
 * 请求更新用户信息
 */
internal suspend fun updateUserInfo(user: User) = NetRepository.requestUpdateUserInfo(user)
