/*
 * Suspending pass-through to NetRepository.requestGetShopCategoryTree, so callers must run in a
 * coroutine.
 */
package com.dalsazo.data.adapter.net

suspend fun getShopCategoryTree() = NetRepository.requestGetShopCategoryTree()
