/*
 * Adds a Bearer Authorization header from the stored user's API token to each outgoing request;
 * requests go out unchanged when no user or token is stored.
 */
package com.lorlara.common.network.interceptor

import com.lorlara.common.base.Application
import com.lorlara.common.extension.getUserInfo
import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        getUserInfo(Application.instance)?.apply {
            user?.api_token?.let {
                builder.addHeader("Authorization", "Bearer $it")
            }
        }
        return chain.proceed(builder.build())
    }
}
