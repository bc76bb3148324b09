/*
 * Calls NetRepository.requestGetAdList with no arguments and returns its result to the coroutine
 * caller.
 */
package com.dalsazo.data.adapter.net

internal suspend fun getAdList() =
    NetRepository.requestGetAdList()
