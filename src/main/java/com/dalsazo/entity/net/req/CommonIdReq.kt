/*
 * Request body carrying a single required Long id with no default.
 */
package com.dalsazo.entity.net.req

data class CommonIdReq (
    var id: Long,
)
