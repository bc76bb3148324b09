package com.dalsazo.entity.net.req

import com.dalsazo.entity.net.res.SkuImage

/**
 * 售后申请/修改请求实体类. Built with all nulls and filled field by field before it is sent.
 */
data class AfterSalesOpeReq(
    var id: Long?, // 售后id（修改时）
    var item_id: Long?, // 订单商品id
    var count: Int?, // 数量
    var problem_type: Int?, // 问题类型
    var problem_name: String?, // 问题名称
    var remark: String?, // 描述
    var solution_way: Int?, // 解决方式
    var solution_name: String?, // 解决方式名称
    var images: List<SkuImage>? // 图片
)
