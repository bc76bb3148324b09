package com.dalsazo.entity.normal

import com.dalsazo.entity.dao.CategoryTree

/**
 * 商品查询条件
 *
 */
data class GoodsConditions(
    var shop_id: Long?,
    var cate_ids: List<CategoryTree>?,
    var grade_id: Int? = 0,
    var maturity_id: Int? = 0,
    var tags: String?,
    var keywords: String?
)
