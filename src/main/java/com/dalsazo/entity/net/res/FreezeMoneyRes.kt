/*
 * Mutable holder for freeze_amount, which stays null until assigned.
 */
package com.dalsazo.entity.net.res

data class FreezeMoneyRes(
        var freeze_amount: Int?=null
)
