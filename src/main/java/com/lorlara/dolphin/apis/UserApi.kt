/*
 * Declares the Retrofit endpoints for user profiles, room passwords, blacklisting, following and
 * the mic queue, each returning an RxJava Observable of Response wrapping its payload. GET calls
 * send the room and user ids as query parameters, while POST calls send them as form fields. With
 * the RxJava call adapter, a request is only made once the Observable is subscribed.
 */
package com.lorlara.dolphin.apis

import com.lorlara.common.network.base.BaseApi
import com.lorlara.common.network.base.Response
import com.lorlara.dolphin.entity.UserCard
import com.lorlara.dolphin.entity.mine.UserInfo
import com.lorlara.dolphin.entity.room.FollowHer
import com.lorlara.dolphin.entity.room.IsPassword
import com.lorlara.dolphin.entity.room.MikeList

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface UserApi : BaseApi {

    @GET("/api/goods/getUserInfo")
    fun getUserInfo(): Observable<Response<UserInfo>>

    @GET("/api/room/isPassword")
    fun isPassword(@Query("wy_room_id") wyRoomId: String): Observable<Response<IsPassword>>

    @GET("/api/mike/list")
    fun mikeList(@Query("wy_room_id") wyRoomId: String): Observable<Response<MikeList>>

    @FormUrlEncoded
    @POST("/api/room/addBlacklist")
    fun addBlacklist(
        @Field("wy_room_id") wyRoomId: String,
        @Field("uid") uid: String,
        @Field("reason") reason: String,
    ): Observable<Response<String>>

    @GET("/api/user/userCard")
    fun userCard(
        @Query("wy_room_id") wyRoomId: String?,
        @Query("uid") uid: String
    ): Observable<Response<UserCard>>

    @FormUrlEncoded
    @POST("/api/user/followHer")
    fun followHer(@Field("user_id") userId: String): Observable<Response<FollowHer>>

    /**
     * The payload is typed Any here and in the next two calls, so callers get the result untyped
     * and must cast it themselves.
     */
    @FormUrlEncoded
    @POST("/api/mike/add")
    fun mikeAdd(@Field("wy_room_id") wyRoomId: String): Observable<Response<Any>>

    @FormUrlEncoded
    @POST("/api/mike/isApply")
    fun mikeIsApply(@Field("wy_room_id") wyRoomId: String): Observable<Response<Any>>

    @FormUrlEncoded
    @POST("/api/mike/delete")
    fun mikeDelete(
        @Field("wy_room_id") wyRoomId: String,
        @Field("uid") uid: String
    ): Observable<Response<Any>>
}
