package com.dalsazo.entity.dao

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * An attribute (type 1 grade, 2 flaw, 3 spec, 4 branch length, 5 maturity, 6 merit) and the
 * level-2 category ids it applies to. cate_ids is stored as comma-separated text by
 * CategoryAttrsDao_Impl, because the grade pickers read it back from Room.
 */
@Entity(tableName = "t_category_attrs")
data class CategoryAttrs(
    @PrimaryKey
    val id: Int,
    val name: String,
    val type: Int,
    val cate_ids: List<Int>
)
