/*
 * Calls NetRepository.requestGetCategoryAttrs with no arguments, suspending until it returns, and
 * passes back its result.
 */
package com.dalsazo.data.adapter.net

suspend fun categoryAttrsRequest() = NetRepository.requestGetCategoryAttrs()
