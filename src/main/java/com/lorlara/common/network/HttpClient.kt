package com.lorlara.common.network

import com.lorlara.common.network.interceptor.ErrorInterceptor
import com.lorlara.common.network.interceptor.HeaderInterceptor
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

object HttpClient {
    /**
     * Adds the stored token to each request and turns replies whose code is not 200 into a plain
     * BaseResponse.
     */
    val requestClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .addInterceptor(HeaderInterceptor())
            .addInterceptor(ErrorInterceptor())
            .build()
    }
}
