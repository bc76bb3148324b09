/*
 * Carries one response record: a CategoryTree list, status and type codes, a reason, and creation
 * and update details.
 */
package com.dalsazo.entity.net.res

import com.dalsazo.entity.dao.CategoryTree

data class ApplyCategoryRes
(

    val cate_ids: List<CategoryTree>,
    val create_time: String,
    val id: Long,
    val reason: String,
    val status: Int,
    val type: Int,
    val update_by: Long,
    val update_time: String,
    val user_id: Long
)
