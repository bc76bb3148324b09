/*
 * Holds a shop-opening application as nullable, mutable properties, each defaulting to null, so
 * any subset of the fields can be filled in.
 */
package com.dalsazo.entity.net.req

data class ApplyOpenShopReq(
    var address: String? = null,
    var card_id: String? = null,
    var city_id: Long? = null,
    var city_name: String? = null,
    var company_full_name: String? = null,
    var company_short_name: String? = null,
    var district_id: Long? = null,
    var district_name: String? = null,
    var images: MutableList<Image>? = null,
    var cert_images: List<Image?>? = null,
    var mobile: String? = null,
    var name: String? = null,
    var province_id: Long? = null,
    var province_name: String? = null
)
