package com.dalsazo.entity.net.req

/**
 * 商家售后申诉请求实体类
 */
data class AppealReq(
    var id: Long?, // 售后id
    var appeal_content: String // 申诉内容
)
