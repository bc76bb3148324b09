package com.dalsazo.entity.net.res

/**
 * Totals of the selected month, in fen. Both default to 0 when omitted from the constructor.
 */
data class SelectChargeInfo(
    val total_expend: Int = 0,
    val total_income: Int = 0
)
