package com.dalsazo.entity.net.res

/**
 * 广告位
 */
data class AdRes(
    val advertiser_id: Long,
    val id: Long,
    val images: List<SkuImage?>?,
    val landing_page_url: String,
    val type: Int,
    val weight: Int
)
