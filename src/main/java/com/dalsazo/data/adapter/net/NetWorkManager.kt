package com.dalsazo.data.adapter.net

import com.dalsazo.data.adapter.net.api.FlowerRetrofitClient

/**
 * Hands out the API service; it is FlowerRetrofitClient's one client.
 */
object NetWorkManager {

    inline fun <reified T> getService(): T = FlowerRetrofitClient.service as T
}
