/*
 * Forwards last, including null, to NetRepository.requestGetCashApplyRecord unchanged and returns
 * its result.
 */
package com.dalsazo.data.adapter.net

suspend fun cashApplyRecordRequest(last: Long?) = NetRepository.requestGetCashApplyRecord(last)
