package com.dalsazo.data.adapter.net

/**
 * sceneTpe is not validated, so any Int, including zero or a negative, reaches NetRepository.
 */
suspend fun qiNiuTokenRequest(sceneTpe: Int) = NetRepository.requestGetQiNiuToken(sceneTpe)
