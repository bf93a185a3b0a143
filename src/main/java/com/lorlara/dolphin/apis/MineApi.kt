/*
 * Declares the Retrofit endpoints for user profile, photos, codes, levels, fans, recharge and
 * family management; Retrofit builds each request from the method's annotations, and the returned
 * Observable carries the parsed reply. Every path starts with a slash, so Retrofit resolves it
 * against the host of the base URL and drops any path the base URL has. Replies come in three
 * shapes: a Response wrapper, a bare BaseResponse, or an entity parsed directly. Callers must read
 * each result in the shape its own signature gives.
 */
package com.lorlara.dolphin.apis

import com.lorlara.common.network.base.BaseApi
import com.lorlara.common.network.base.BaseResponse
import com.lorlara.common.network.base.Response
import com.lorlara.dolphin.entity.home.Mine
import com.lorlara.dolphin.entity.mine.CodeByUserList
import com.lorlara.dolphin.entity.mine.FamilyInfo
import com.lorlara.dolphin.entity.mine.FamilyMember
import com.lorlara.dolphin.entity.mine.FamilyMemberList
import com.lorlara.dolphin.entity.mine.FamilyRankData
import com.lorlara.dolphin.entity.mine.FamilySetData
import com.lorlara.dolphin.entity.mine.FansList
import com.lorlara.dolphin.entity.mine.GiftResult
import com.lorlara.dolphin.entity.mine.Identity
import com.lorlara.dolphin.entity.mine.LevelList
import com.lorlara.dolphin.entity.mine.PhotoResult
import com.lorlara.dolphin.entity.mine.RechargeOption
import com.lorlara.dolphin.entity.mine.RechargeWeChat
import com.lorlara.dolphin.entity.mine.SendRecordList

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface MineApi : BaseApi {

    @POST("/api/user/getCodeListByUser")
    fun getCodeListByUser(): Observable<CodeByUserList>


    @FormUrlEncoded
    @POST("/api/wechat/rechargeOption")
    fun rechargeOptions(@Field("nullable") nullable: String? = null): Observable<Response<List<RechargeOption>>>


    @GET("/api/goods/getAccountCertification")
    fun getAccountCertification(): Observable<Response<Identity>>


    /**
     * The avatar argument is posted under the form name image, the same name updateFamilyInfo uses
     * for its picture.
     */
    @FormUrlEncoded
    @POST("/api/family/create")
    fun familyCreate(
        @Field("name") name: String,
        @Field("image") avatar: String,
        @Field("code") code: String,
    ): Observable<BaseResponse>

    /**
     * Left at the default null, family_id is omitted from the form; the reply is parsed directly
     * into FamilyInfo, not wrapped.
     */
    @FormUrlEncoded
    @POST("/api/family/getFamilyInfo")
    fun getFamilyInfo(@Field("family_id") familyId: String?=null): Observable<FamilyInfo>


    @FormUrlEncoded
    @POST("/api/family/getFamilyWaterGpUid")
    fun getFamilyWaterGpUid(@FieldMap fields: HashMap<String, Any>): Observable<Response<FamilySetData>>

    @POST("/api/user/fansList")
    fun fansList(): Observable<FansList>

    @POST("/api/user/getLevelByUser")
    fun getLevelByUser(): Observable<LevelList>


    @POST("/api/user/roomCodeLog")
    fun sendRecord(): Observable<SendRecordList>

    @FormUrlEncoded
    @POST("/api/user/getPhotoByUserId")
    fun getPhotoByUserId(@FieldMap map: Map<String, @JvmSuppressWildcards String>): Observable<Response<PhotoResult>>

    @FormUrlEncoded
    @POST("/api/user/getGiftByUserId")
    fun getGiftByUserId(@Field("user_id") user_id: String): Observable<Response<GiftResult>>

    @FormUrlEncoded
    @POST("/api/family/join")
    fun getFamilyJoin(@Field("family_id") family_id: String): Observable<BaseResponse>


    @POST("/api/family/leave")
    fun getFamilyLeave(): Observable<BaseResponse>


    /**
     * With user_id left null the field is not sent, so the same call serves both the default
     * request and a request for a given user.
     */
    @FormUrlEncoded
    @POST("/api/user/getBasicInfo")
    fun userInfo(@Field("user_id") user_id: String? = null): Observable<Response<Mine>>


    @FormUrlEncoded
    @POST("/api/family/getFamilyLevelDetail")
    fun getFamilyLevelDetail(@Field("family_id") family_id: String): Observable<Response<FamilyRankData>>


    /**
     * Shares its path with familyMember below: this form sends no family_id and parses into
     * FamilyMember directly, while familyMember sends one and wraps a FamilyMemberList in
     * Response.
     */
    @POST("/api/family/getFamilyMember")
    fun getFamilyMember(): Observable<FamilyMember>

    @FormUrlEncoded
    @POST("/api/family/getOut")
    fun getOut(@Field("manage_id") manage_id: String): Observable<BaseResponse>

    @FormUrlEncoded
    @POST("/api/family/transfer")
    fun getFamilyTransfer(
        @Field("code") code: String,
        @Field("transfer_id") transfer_id: String
    ): Observable<BaseResponse>


    @FormUrlEncoded
    @POST("/api/family/updateFamilyInfo")
    fun updateFamilyInfo(
        @Field("code") code: String,
        @Field("name") name: String,
        @Field("image") image: String,
    ): Observable<BaseResponse>


    @FormUrlEncoded
    @POST("/api/family/getFamilyMember")
    fun familyMember(@Field("family_id") familyId: String): Observable<Response<FamilyMemberList>>


    /**
     * Takes the same option_id form as rechargeWechat, but its payload comes back as a single
     * String instead of a structured RechargeWeChat.
     */
    @FormUrlEncoded
    @POST("/api/recharge/aliPay")
    fun rechargeAli(@Field("option_id") id: String): Observable<Response<String>>


    @FormUrlEncoded
    @POST("/api/recharge/wechatPay")
    fun rechargeWechat(@Field("option_id") id: String): Observable<Response<RechargeWeChat>>

    /**
     * Three overloads post to this path: this one sends only hobby, the next sends seven profile
     * fields, and the list form sends photos. Kotlin picks among them by argument types.
     */
    @FormUrlEncoded
    @POST("/api/user/updateUserInfo")
    fun updateUserInfoHobby(@Field("hobby") hobby: String): Observable<BaseResponse>

    /**
     * All seven parameters are non-null Strings, so every field is always included in the form.
     */
    @FormUrlEncoded
    @POST("/api/user/updateUserInfo")
    fun updateUserInfo(
        @Field("avatar")
        avatar: String,
        @Field("name")
        name: String,
        @Field("code_id")
        code_id: String,
        @Field("sex")
        sex: String,
        @Field("birthday")
        birthday: String,
        @Field("sign")
        sign: String,
        @Field("city")
        city: String,
    ): Observable<BaseResponse>


    /**
     * The background image has its own path; unlike the updateUserInfo calls, the answer is a
     * Response<Any>, not a bare BaseResponse.
     */
    @FormUrlEncoded
    @POST("/api/user/updateBjImage")
    fun updateBjImage(@Field("bj_image") bj_image: String): Observable<Response<Any>>

    /**
     * Retrofit sends one photo[] pair per list element, in list order; for example, two URLs give
     * two photo[] fields. An empty list posts no fields.
     */
    @FormUrlEncoded
    @POST("/api/user/updateUserInfo")
    fun updateUserInfo(@Field("photo[]") images: List<String>): Observable<BaseResponse>

    @FormUrlEncoded
    @POST("/api/user/delPhotoByPk")
    fun delPhotoByPk(@FieldMap map: Map<String, @JvmSuppressWildcards String>): Observable<Response<Any>>

    @FormUrlEncoded
    @POST("/api/user/giveAwayRoomCode")
    fun giveAwayRoomCode(@FieldMap fields: HashMap<String, @JvmSuppressWildcards Any>): Observable<BaseResponse>

    /**
     * setManage, cancelManage and getOut all take the same manage_id form field.
     */
    @FormUrlEncoded
    @POST("/api/family/setManage")
    fun setManage(@Field("manage_id") manage_id: String): Observable<BaseResponse>

    @FormUrlEncoded
    @POST("/api/family/cancelManage")
    fun cancelManage(@Field("manage_id") manage_id: String): Observable<BaseResponse>

    /**
     * setWaterHall and cancelWaterHall differ only in path, both sending a single water_hall_id.
     */
    @FormUrlEncoded
    @POST("/api/family/setWaterHall")
    fun setWaterHall(@Field("water_hall_id") water_hall_id: String): Observable<BaseResponse>

    @FormUrlEncoded
    @POST("/api/family/cancelWaterHall")
    fun cancelWaterHall(@Field("water_hall_id") water_hall_id: String): Observable<BaseResponse>


}
