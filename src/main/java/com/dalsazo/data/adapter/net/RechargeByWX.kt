/*
 * Suspend wrapper passing a Long amount straight to NetRepository.requestRechargeByWX.
 */
package com.dalsazo.data.adapter.net

suspend fun rechargeByWX(amount: Long) =
    NetRepository.requestRechargeByWX(amount)
