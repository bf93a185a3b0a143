/*
 * Declares the Retrofit endpoints for room rankings, online users, room admins and room
 * backgrounds. The rank calls address the room by room_id, while the others use wy_room_id. Every
 * reply comes wrapped in Response, and the admin list reuses the OnlineUser type.
 */
package com.lorlara.dolphin.apis

import com.lorlara.common.network.base.BaseApi
import com.lorlara.common.network.base.Response
import com.lorlara.dolphin.entity.home.RankList
import com.lorlara.dolphin.entity.room.OnlineUser
import com.lorlara.dolphin.entity.room.RoomBg

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface RoomRankApi : BaseApi {

    /**
     * getCharmRank and getWealthRank post identical type, limit and room_id fields; only the path
     * differs.
     */
    @FormUrlEncoded
    @POST("/api/rank/getCharmRank")
    fun getCharmRank(
        @Field("type") type: String,
        @Field("limit") limit: String,
        @Field("room_id") room_id: String
    ): Observable<Response<RankList>>

    @FormUrlEncoded
    @POST("/api/rank/getWealthRank")
    fun getWealthRank(
        @Field("type") type: String,
        @Field("limit") limit: String,
        @Field("room_id") room_id: String
    ): Observable<Response<RankList>>


    /**
     * A null keyword is left out of the query; page is a String, so callers format it themselves.
     */
    @GET("/api/room/onlineUser")
    fun onlineUser(
        @Query("wy_room_id") wy_room_id: String,
        @Query("page") page: String,
        @Query("keyword") keyword: String?,
    ): Observable<Response<OnlineUser>>


    @GET("/api/room/roomAdminList")
    fun roomAdminList(@Query("wy_room_id") wy_room_id: String): Observable<Response<OnlineUser>>


    /**
     * deleteRoomAdmin and createRoomAdmin take the same wy_room_id and uid fields.
     */
    @FormUrlEncoded
    @POST("/api/room/deleteRoomAdmin")
    fun deleteRoomAdmin(@Field("wy_room_id") wy_room_id: String,@Field("uid") uid: String): Observable<Response<Any>>

    @FormUrlEncoded
    @POST("/api/room/createRoomAdmin")
    fun createRoomAdmin(@Field("wy_room_id") wy_room_id: String,@Field("uid") uid: String): Observable<Response<Any>>


    @POST("/api/room/background/image")
    fun roomBackground(): Observable<Response<List<RoomBg>>>

    /**
     * Posts to the same path as RoomBoxApi.roomUpdate, but sends only wy_room_id and a non-null
     * bgi_id, so the other room settings are not in the form.
     */
    @FormUrlEncoded
    @POST("/api/room/update")
    fun roomUpdate(
        @Field("wy_room_id") wy_room_id: String,
        @Field("bgi_id") bgi_id: String,
    ): Observable<Response<String>>


}
