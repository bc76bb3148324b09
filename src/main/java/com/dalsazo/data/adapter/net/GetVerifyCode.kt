/*
 * Suspend wrapper passing account and scene, in that order, to NetRepository.requestGetVerifyCode.
 */
package com.dalsazo.data.adapter.net

suspend fun getVerifyCode(account: String, scene: Int) =
    NetRepository.requestGetVerifyCode(
        account,
        scene
    )
