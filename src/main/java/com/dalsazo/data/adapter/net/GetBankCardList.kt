/*
 * Calls NetRepository.requestGetBankCardList with no arguments and returns its result; it
 * suspends, so only coroutines can call it.
 */
package com.dalsazo.data.adapter.net

internal suspend fun getBankCardList() =
    NetRepository.requestGetBankCardList()
