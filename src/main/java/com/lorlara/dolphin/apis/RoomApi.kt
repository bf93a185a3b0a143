/*
 * Declares the Retrofit endpoints for a voice room: joining and leaving, the mic seats, background
 * music, gift lists and sending, in-room messages and RTMP tasks. Rooms are addressed by the
 * wy_room_id string and seats by mike_no, both sent as text. Some reads use GET with query
 * parameters while actions use form POSTs. Every reply comes wrapped in Response.
 */
package com.lorlara.dolphin.apis

import com.lorlara.common.network.base.BaseApi
import com.lorlara.common.network.base.Response
import com.lorlara.dolphin.entity.room.Gift
import com.lorlara.dolphin.entity.room.MikeStatus
import com.lorlara.dolphin.entity.room.MikeUser
import com.lorlara.dolphin.entity.room.Music
import com.lorlara.dolphin.entity.room.RoomInfo
import com.lorlara.dolphin.entity.room.RtmpTask

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface RoomApi : BaseApi {
    /**
     * A null password leaves the field out of the form entirely, rather than sending an empty
     * value.
     */
    @FormUrlEncoded
    @POST("/api/room/joinRoom")
    fun joinRoom(
        @Field("wy_room_id") wy_room_id: String,
        @Field("password") password: String?
    ): Observable<Response<RoomInfo>>


    /**
     * mikeUp, mikeMove and mikeLeave all send wy_room_id, mike_no and uid, but to different paths,
     * so choosing the wrong method changes the action without any type error. mikeLeave also adds
     * type.
     */
    @FormUrlEncoded
    @POST("/api/mike/up")
    fun mikeUp(
        @Field("wy_room_id") wy_room_id: String,
        @Field("mike_no") mike_no: String,
        @Field("uid") uid: String
    ): Observable<Response<String>>

    @FormUrlEncoded
    @POST("/api/room/leaveRoom")
    fun leaveRoom(
        @Field("wy_room_id") wy_room_id: String,
        @Field("uid") uid: String
    ): Observable<Response<String>>


    @GET("/api/room/bgm")
    fun roomBgm(): Observable<Response<List<Music>>>


    /**
     * Reads seat state by GET query, while allMikeUser asks about the same room through a form
     * POST and returns MikeUser entries.
     */
    @GET("/api/mike/allMikeStatus")
    fun allMikeStatus(@Query("wy_room_id") wy_room_id: String): Observable<Response<List<MikeStatus>>>

    @FormUrlEncoded
    @POST("/api/mike/move")
    fun mikeMove(
        @Field("wy_room_id") wy_room_id: String,
        @Field("mike_no") mike_no: String,
        @Field("uid") uid: String
    ): Observable<Response<Any>>

    /**
     * openMike and closeMike take the same two fields; only the path decides which action is
     * performed.
     */
    @FormUrlEncoded
    @POST("/api/mike/openMike")
    fun openMike(
        @Field("wy_room_id") wy_room_id: String,
        @Field("mike_no") mike_no: String
    ): Observable<Response<Any>>

    @FormUrlEncoded
    @POST("/api/mike/closeMike")
    fun closeMike(
        @Field("wy_room_id") wy_room_id: String,
        @Field("mike_no") mike_no: String
    ): Observable<Response<Any>>

    @FormUrlEncoded
    @POST("/api/mike/allMikeUser")
    fun allMikeUser(@Field("wy_room_id") wy_room_id: String): Observable<Response<List<MikeUser>>>



    /**
     * Both gift calls declare ArrayList rather than List, so callers receive a mutable list type.
     */
    @GET("/api/room/roomGiftList")
    fun roomGiftList(): Observable<Response<ArrayList<Gift>>>

    @GET("/api/room/roomGiftBackpack")
    fun roomGiftBackpack(): Observable<Response<ArrayList<Gift>>>


    @GET("/api/mike/mikeStatus")
    fun mikeStatus(
        @Query("wy_room_id") wy_room_id: String,
        @Query("mike_no") mike_no: String
    ): Observable<Response<MikeStatus>>

    /**
     * receive_ids is omitted when null; gift_num is a String, so callers must format the count
     * themselves.
     */
    @FormUrlEncoded
    @POST("/api/room/sendGift")
    fun sendGift(
        @Field("wy_room_id") wy_room_id: String,
        @Field("gift_id") gift_id: String,
        @Field("gift_num") gift_num: String,
        @Field("receive_ids") receive_ids: String?
    ): Observable<Response<Any>>

    @FormUrlEncoded
    @POST("/api/room/sendMsg")
    fun sendMsg(
        @Field("wy_room_id") wy_room_id: String,
        @Field("uid") uid: String,
        @Field("type") type: String
    ): Observable<Response<Any>>

    /**
     * Both RTMP task calls are keyed by channel_name, not wy_room_id; adding uses a form POST and
     * reading uses a GET query.
     */
    @FormUrlEncoded
    @POST("/api/room/addRtmpTask")
    fun addRtmpTask(@Field("channel_name") channel_name: String): Observable<Response<Any>>

    @GET("/api/room/getRtmpTask")
    fun getRtmpTask(@Query("channel_name") channel_name: String): Observable<Response<RtmpTask>>




    @FormUrlEncoded
    @POST("/api/mike/leave")
    fun mikeLeave(
        @Field("wy_room_id") wy_room_id: String,
        @Field("mike_no") mike_no: String,
        @Field("uid") uid: String,
        @Field("type") type: String
    ): Observable<Response<Any>>

}
