/*
 * Carries one bank card record with its type, an Int default flag, and creation, update and
 * deletion times.
 */
package com.dalsazo.entity.net.res

data class BankCardRes
(
    val account_name: String, // 账户名称
    val account_no: String, // 卡号
    val account_org_name: String, // 银行
    val account_type: Int,
    val create_time: String,
    val delete_time: String,
    val id: Long,
    val is_default: Int,
    val update_time: String
)
