package com.dalsazo.entity.net.req

/**
 * 关联图片实体类
 */
data class Image(
    var img_url: String? = null, // 图片链接
    var index: Int? = null // 序号
)
