package com.dalsazo.data.adapter.net

/**
 * sceneType is not validated, so any Int, including zero or a negative, reaches NetRepository.
 */
suspend fun qiNiuTokenRequest(sceneType: Int) = NetRepository.requestGetQiNiuToken(sceneType)
