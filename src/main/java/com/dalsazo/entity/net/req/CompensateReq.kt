/*
 * Request body of an id and a compensate_amount, both nullable, defaulting to null.
 */
package com.dalsazo.entity.net.req

data class CompensateReq(
    var id: Long? = null,
    var compensate_amount: Long? = null,
)
