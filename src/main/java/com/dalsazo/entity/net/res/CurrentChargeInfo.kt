/*
 * Daily and monthly income and expense totals, each defaulting to zero.
 */
package com.dalsazo.entity.net.res

data class CurrentChargeInfo(
    val today_total_expend: Int = 0,
    val today_total_income: Int = 0,
    val tomonth_total_expend: Int = 0,
    val tomonth_total_income: Int = 0
)
