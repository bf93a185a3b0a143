/*
 * OkHttp interceptor that inspects HTTP 200 responses and rewrites business-level failures into a
 * body holding only the code and message, so converters downstream see one error shape.
 */
package com.lorlara.common.network.interceptor

import com.google.gson.Gson
import com.lorlara.common.network.base.BaseResponse
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.json.JSONObject
import java.net.HttpURLConnection
import java.nio.charset.StandardCharsets

/**
 * Replaces the body of HTTP 200 responses whose JSON "code" is not 200
 * with a plain BaseResponse carrying that code and message.
 */
class ErrorInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var response = chain.proceed(chain.request())
        if (response.code == HttpURLConnection.HTTP_OK) {
            var body = response.body!!
            val source = body.source()
            // Buffers the whole body, then reads a clone of the buffer so the original bytes are
            // still unread when the response continues down the chain.
            source.request(Long.MAX_VALUE)
            val responseStr = source.buffer.clone().readString(StandardCharsets.UTF_8)
            val jsonObject = JSONObject(responseStr)
            // optInt gives 0 when "code" is missing, so such responses are rewritten too; e.g.
            // {"code":401,"message":"x","data":{}} becomes a BaseResponse with code 401 and
            // message x, dropping data.
            val code = jsonObject.optInt("code")
            if (code != HttpURLConnection.HTTP_OK) {
                val toJson = Gson().toJson(
                    BaseResponse().apply {
                        this.code = code
                        this.message = jsonObject.optString("message")
                    }
                )
                // Keeps the original content type, falling back to application/json when the body
                // declares none.
                body = toJson.toResponseBody(body.contentType() ?: "application/json".toMediaType())
                val builder = response.newBuilder()
                builder.body(body)

                response = builder.build()
            }
        }
        return response
    }

}
