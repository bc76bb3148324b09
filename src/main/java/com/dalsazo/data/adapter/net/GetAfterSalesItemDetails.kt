/*
 * Forwards afterSalesId unchecked to NetRepository.requestGetAfterSalesItemDetails and returns
 * whatever that call yields.
 */
package com.dalsazo.data.adapter.net

internal suspend fun getAfterSalesItemDetails(afterSalesId: Long) =
    NetRepository.requestGetAfterSalesItemDetails(afterSalesId)
