/*
 * Forwards req to NetRepository.requestDeleteBankCard and returns its result; being internal, it
 * is visible only inside this module.
 */
package com.dalsazo.data.adapter.net

import com.dalsazo.entity.net.req.BankCardOpeReq

internal suspend fun deleteBankCard(req: BankCardOpeReq) =
    NetRepository.requestDeleteBankCard(req)
