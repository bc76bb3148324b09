/*
 * Charge response pairing current and selected charge info, each defaulting to a
 * default-constructed instance.
 */
package com.dalsazo.entity.net.res

data class AccountChargeRes(val current: CurrentChargeInfo = CurrentChargeInfo(),
                            val result: SelectChargeInfo = SelectChargeInfo())
