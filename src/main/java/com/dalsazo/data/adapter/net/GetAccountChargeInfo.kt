/*
 * Passes year and month to NetRepository.requestGetAccountChargeInfo as they are, with no range
 * check, and returns its result.
 */
package com.dalsazo.data.adapter.net

internal suspend fun getAccountChargeInfo(year: Int, month: Int) =
    NetRepository.requestGetAccountChargeInfo(year, month)
