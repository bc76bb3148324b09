package com.dalsazo.data.adapter.net.api

import com.dalsazo.data.adapter.utils.SignUtils
import okhttp3.OkHttpClient
import okio.Buffer
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The one Retrofit client of IFlowerApi. Its base URL comes from the system property
 * BASE_URL_KEY and falls back to IFlowerApi.BASE_URL; every request carries the login token and
 * SignUtils' uid, timestamp and sign of its body ("" for a request without one).
 */
object FlowerRetrofitClient {

    const val BASE_URL_KEY = "flower.api.url"

    private var mBaseUrl = ""
    private lateinit var mService: IFlowerApi

    val service: IFlowerApi
        @Synchronized get() {
            val baseUrl = System.getProperty(BASE_URL_KEY) ?: IFlowerApi.BASE_URL
            if (baseUrl != mBaseUrl) {
                mService = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(OkHttpClient.Builder().addInterceptor { chain ->
                        val request = chain.request()
                        val body = Buffer().also { request.body?.writeTo(it) }.readUtf8()
                        val builder = request.newBuilder().header("token", SignUtils.mToken)
                        SignUtils.generateMapSign(body).forEach { (key, value) -> builder.header(key, value) }
                        chain.proceed(builder.build())
                    }.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(IFlowerApi::class.java)
                mBaseUrl = baseUrl
            }
            return mService
        }
}
