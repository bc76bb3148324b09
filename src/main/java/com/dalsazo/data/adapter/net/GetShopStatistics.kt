/*
 * Passes startTime, endTime and logisticsType, in that order, to
 * NetRepository.requestGetShopStatistics.
 */
package com.dalsazo.data.adapter.net

suspend fun getShopStatistics(startTime: String, endTime: String, logisticsType: Int) =
    NetRepository.requestGetShopStatistics(startTime, endTime, logisticsType)
