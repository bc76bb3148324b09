/*
 * Holds one trading record parsed from a network response; every field has a default of zero or an
 * empty string.
 */
package com.dalsazo.entity.net.res

data class TradingRecordRes(
    val PlatPaySn: String = "",
    val amount: Int = 0,
    val business_id: Long = 0,
    val content: String = "",
    val create_by: Long = 0L,
    val create_time: String = "",
    val ext_biz_id: String = "",
    val id: Long = 0L,
    val income_or_expend: Int = 0,
    val type: Int = 0,
    val type_name: String = "",
    val user_id: Long = 0L,
)
