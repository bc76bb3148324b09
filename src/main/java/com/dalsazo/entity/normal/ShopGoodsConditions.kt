/*
 * Holds the conditions for a shop goods search. Only maturity_id has a default (0), so every other
 * field must be passed, even if only as null.
 */
package com.dalsazo.entity.normal

import com.dalsazo.entity.dao.CategoryTree

data class ShopGoodsConditions(
    var grade_id: Long?,
    var cate_ids: List<CategoryTree>?,
    var maturity_id: Int? = 0,
    var branch_id: Int?,
    /**
     * 搜索店铺名称
     */
    var shop_name: String?,
    /**
     * 关键字搜索
     */
    var keywords: String?
)
