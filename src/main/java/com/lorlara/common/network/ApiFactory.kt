/*
 * Creates Retrofit implementations of BaseApi subtypes, all using the shared base URL and HTTP
 * client, a custom Gson converter and RxJava 3 call adapters; each call builds a new Retrofit
 * instance.
 */
package com.lorlara.common.network

import com.lorlara.common.config.Constant
import com.lorlara.common.network.base.BaseApi
import com.lorlara.common.network.convert.CustomGsonConvertFactory
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory

object ApiFactory {

    fun <T : BaseApi> create(clazz: Class<T>): T {
        return Retrofit.Builder().apply {
            baseUrl(Constant.baseUrl)
            client(HttpClient.requestClient)
            addConverterFactory(CustomGsonConvertFactory.create())
            addCallAdapterFactory(RxJava3CallAdapterFactory.create())
        }.build().create(clazz)
    }
}
