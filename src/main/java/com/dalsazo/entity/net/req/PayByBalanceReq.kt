/*
 * Pairs an id with a pay_code; both are nullable and neither has a default.
 */
package com.dalsazo.entity.net.req

data class PayByBalanceReq(
    var id: Long?,
    var pay_code: String?
)
