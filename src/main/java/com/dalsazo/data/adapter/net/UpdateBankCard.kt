package com.dalsazo.data.adapter.net

import com.dalsazo.entity.net.req.BankCardOpeReq

/**
 * 更新银行卡
 */
internal suspend fun updateBankCard(req: BankCardOpeReq) = NetRepository.requestUpdateBankCard(req)
