/*
 * Shop info update request; both fields default to null, so either can be left unset.
 */
package com.dalsazo.entity.net.req

data class UpdateShopInfoReq(
    var icon: String? = null,
    var store_name: String? = null
)
