/*
 * Holds one token string; unlike the other classes here, its field is a read-only val.
 */
package com.dalsazo.entity.normal

data class QiNiuToken(
    val token: String
)
