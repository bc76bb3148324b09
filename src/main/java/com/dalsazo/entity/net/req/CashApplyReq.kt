/*
 * Pairs a bank card with a cash amount; both are nullable.
 */
package com.dalsazo.entity.net.req

import com.dalsazo.entity.net.res.BankCardRes

data class CashApplyReq(
    var bankCard: BankCardRes?,
    var cash_amount: Double?,
)
