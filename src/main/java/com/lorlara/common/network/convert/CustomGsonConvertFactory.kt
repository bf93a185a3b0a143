/*
 * Plugs into Retrofit as the body converter: each reply is read once as text, checked through its
 * envelope code, then parsed into the type the call declares.
 */
package com.lorlara.common.network.convert

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lorlara.common.network.HttpException
import com.lorlara.common.network.base.BaseResponse
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Reads replies with Gson. A reply whose code is not 200 becomes an HttpException carrying the
 * server's message, which BaseViewModel.handleThrowable shows.
 */
class CustomGsonConvertFactory private constructor(private val gson: Gson) : Converter.Factory() {

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *> {
        // The adapter is looked up once, when Retrofit asks for this converter, and reused for
        // every body it reads.
        val adapter = gson.getAdapter(TypeToken.get(type))
        return Converter<ResponseBody, Any> { body ->
            body.use {
                // The body can be read only once, so the text is kept and parsed twice: first as
                // the envelope, then as the full type. use closes the body either way.
                val json = it.string()
                val base = gson.fromJson(json, BaseResponse::class.java)
                if (base.code != 200) {
                    throw HttpException(base.code, base.message)
                }
                adapter.fromJson(json)
            }
        }
    }

    companion object {
        fun create(): CustomGsonConvertFactory = CustomGsonConvertFactory(Gson())
    }
}
