package com.dalsazo.entity.net.res

/**
 * 物流方式. prepaid_percent is a percentage of the goods total; low_price is the minimum freight in
 * fen.
 */
data class LogisticsRes(
    val id: Int,
    val name: String,
    val prepaid_percent: Int,
    val low_price: Int
)
