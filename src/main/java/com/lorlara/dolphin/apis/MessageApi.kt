/*
 * Declares one form-encoded POST that sends a page number and returns a list of Attention entries.
 */
package com.lorlara.dolphin.apis

import com.lorlara.common.network.base.BaseApi
import com.lorlara.common.network.base.Response
import com.lorlara.dolphin.entity.Attention

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface MessageApi : BaseApi {
    /**
     * 关注列表
     */
    @FormUrlEncoded
    @POST(" /api/user/followList")
    fun attentionList(@Field("page") page: Int): Observable<Response<List<Attention>>>
}
