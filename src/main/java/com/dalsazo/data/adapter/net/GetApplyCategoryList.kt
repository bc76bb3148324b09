/*
 * Calls NetRepository.requestGetApplyCategoryList with no arguments and returns its result
 * unchanged.
 */
package com.dalsazo.data.adapter.net

internal suspend fun getApplyCategoryList() =
    NetRepository.requestGetApplyCategoryList()
