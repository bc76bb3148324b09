package com.dalsazo.entity.net.req

import com.dalsazo.entity.dao.CategoryTree

/**
 * 品类提交实体类
 */
data class OpeCategoryReq(
    var type: Int?, // 合作类型
    var reason: String?, // 建议和意见
    var cate_ids: List<CategoryTree>? // 品类集合
)
