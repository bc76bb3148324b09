/*
 * Immutable holder for account name, number, organization and type, a cash amount, a status, ids
 * and timestamp strings, all non-null.
 */
package com.dalsazo.entity.net.res

data class CashApplyRecordRes(
    val account_name: String,
    val account_no: String,
    val account_org_name: String,
    val account_type: Int,
    val cash_amount: Double,
    val create_time: String,
    val delete_time: String,
    val id: Long,
    val status: Int,
    val update_by: Long,
    val update_time: String,
    val user_id: Long
)
