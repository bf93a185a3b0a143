/*
 * Declares the Retrofit endpoints for room settings and extras: editing a room and reading its
 * info and blacklist, per-seat mic enable and mute switches, emoji, sharing, and the box calls.
 * The box calls cover rules, configs, lists, open records, ranks and opening. Rooms are addressed
 * by wy_room_id and seats by mike_no. Every reply comes wrapped in Response, with Any where the
 * body is not read.
 */
package com.lorlara.dolphin.apis

import com.lorlara.common.network.base.BaseApi
import com.lorlara.common.network.base.Response
import com.lorlara.dolphin.entity.ShareInfo
import com.lorlara.dolphin.entity.room.BoxConfig
import com.lorlara.dolphin.entity.room.BoxList
import com.lorlara.dolphin.entity.room.BoxListJackpot
import com.lorlara.dolphin.entity.room.BoxRank
import com.lorlara.dolphin.entity.room.BoxType
import com.lorlara.dolphin.entity.room.BrowList
import com.lorlara.dolphin.entity.room.OpenBox
import com.lorlara.dolphin.entity.room.RoomBlack
import com.lorlara.dolphin.entity.room.RoomInfo
import com.lorlara.dolphin.entity.room.RoomTag

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface RoomBoxApi : BaseApi {

    @POST("/api/room/getUpdateTag")
    fun getUpdateTag(): Observable<Response<List<RoomTag>>>

    /**
     * Every setting besides wy_room_id is nullable, and Retrofit drops null fields, so only the
     * non-null settings are posted. For example, passing just a name sends wy_room_id and name.
     * RoomRankApi.roomUpdate posts to this same path with bgi_id only.
     */
    @FormUrlEncoded
    @POST("/api/room/update")
    fun roomUpdate(
        @Field("wy_room_id") wy_room_id: String,
        @Field("name") name: String?,
        @Field("topic") topic: String?,
        @Field("password") password: String?,
        @Field("bgi_id") bgi_id: String?,
        @Field("welcome") welcome: String?,
        @Field("tag_id") tag_id: String?,
        @Field("mode") mode: String?,
        @Field("is_gold") is_gold: String?,
        @Field("is_chat") is_chat: String?,
    ): Observable<Response<String>>


    @GET("/api/room/roomInfo")
    fun roomInfo(@Query("wy_room_id") wy_room_id: String): Observable<Response<RoomInfo>>


    @GET("/api/room/blacklist")
    fun roomBlacklist(@Query("wy_room_id") wy_room_id: String): Observable<Response<List<RoomBlack>>>

    /**
     * Removes one uid from the room's blacklist, the list roomBlacklist reads by GET.
     */
    @FormUrlEncoded
    @POST("/api/room/deleteBlacklist")
    fun deleteBlacklist(@Field("wy_room_id") wy_room_id: String, @Field("uid") uid: String): Observable<Response<Any>>

    /**
     * enableMike, disableMike, mikeUnMuted and mikeMuted are four paths with the same two fields,
     * acting on one seat at a time.
     */
    @FormUrlEncoded
    @POST("/api/mike/enableMike")
    fun enableMike(
        @Field("wy_room_id") wy_room_id: String,
        @Field("mike_no") mike_no: String
    ): Observable<Response<Any>>

    @FormUrlEncoded
    @POST("/api/mike/disableMike")
    fun disableMike(
        @Field("wy_room_id") wy_room_id: String,
        @Field("mike_no") mike_no: String
    ): Observable<Response<Any>>

    @FormUrlEncoded
    @POST("/api/mike/unmuted")
    fun mikeUnMuted(
        @Field("wy_room_id") wy_room_id: String,
        @Field("mike_no") mike_no: String
    ): Observable<Response<Any>>

    @FormUrlEncoded
    @POST("/api/mike/muted")
    fun mikeMuted(
        @Field("wy_room_id") wy_room_id: String,
        @Field("mike_no") mike_no: String
    ): Observable<Response<Any>>


    @POST("/api/box/rule")
    fun boxRule(): Observable<Response<String>>


    @POST("/api/wechat/share")
    fun shareRoom(): Observable<Response<ShareInfo>>

    @GET("/api/emoji/list")
    fun getBrow(): Observable<Response<List<BrowList>>>

    @FormUrlEncoded
    @POST("/api/emoji/send")
    fun sendBrow(
        @Field("wy_room_id") wy_room_id: String,
        @Field("mike_no") mike_no: String,
        @Field("emoji_id") emoji_id: String
    ): Observable<Response<Any>>


    /**
     * Unlike the per-seat calls, this one sends no mike_no; it takes a type field plus the room.
     */
    @FormUrlEncoded
    @POST("/api/mike/allMikeMuted")
    fun allMikeMuted(
        @Field("type") type: String,
        @Field("wy_room_id") wy_room_id: String
    ): Observable<Response<Any>>

    @POST("/api/box/getBoxs")
    fun getBox(): Observable<Response<BoxType>>

    /**
     * type is Any?, so Retrofit sends its string form, and a null leaves type out of the query;
     * page and pageSize are Ints here.
     */
    @GET("/api/box/getBoxList")
    fun boxList(
        @Query("type") type: Any?,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<Response<List<BoxListJackpot>>>

    @GET("/api/box/getBoxsConfig")
    fun getBoxConfig(): Observable<Response<List<BoxConfig>>>

    /**
     * Unlike boxList, page and pageSize are Strings here, so callers format the numbers
     * themselves.
     */
    @GET("/api/box/getOpenBoxsRecord")
    fun luckyBoxLog(
        @Query("page") page: String,
        @Query("pageSize") pageSize: String
    ): Observable<Response<List<BoxList>>>

    /**
     * Paging sends only page, as a form field beside date; no page size is sent.
     */
    @FormUrlEncoded
    @POST("/api/box/rank")
    fun boxRank(
        @Field("date") date: String,
        @Field("page") page: String,
    ): Observable<Response<List<BoxRank>>>

    /**
     * count, diamond and id are all sent as text, and the reply is a single OpenBox.
     */
    @FormUrlEncoded
    @POST("/api/box/openBoxs")
    fun openBox(
        @Field("count") count: String,
        @Field("diamond") diamond: String,
        @Field("id") id: String
    ): Observable<Response<OpenBox>>

}
