/*
 * Declares the shared Retrofit endpoints for image upload, configuration and agreement HTML, each
 * returning an Observable of a Response wrapper; ApiFactory builds implementations of it and of
 * its subtypes.
 */
package com.lorlara.common.network.base

import com.lorlara.dolphin.entity.Config
import io.reactivex.rxjava3.core.Observable
import okhttp3.MultipartBody
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

interface BaseApi {
    @Multipart
    @POST("/api/uploadImage")
    fun uploadPicture(@Part imageFile: MultipartBody.Part): Observable<Response<String>>

    /**
     * Each list element becomes its own part of one multipart request.
     */
    @Multipart
    @POST("/api/batchUploadImages")
    fun uploadPictures(@Part imageFiles: MutableList<MultipartBody.Part>): Observable<Response<List<String>>>

    @GET("/api/common/getConfig")
    fun getConfig(): Observable<Response<Config>>

    @GET("/api/user/agreement")
    fun getHtml(@Query("agreement_name") type: String): Observable<Response<String>>
}
