/*
 * Declares the account endpoints for registration, phone and WeChat login, SMS codes, profile
 * setup and password reset, all as form-encoded POSTs returning RxJava Observables. Both login
 * calls yield a Response of Login and registration a Response of Register. The rest yield a bare
 * BaseResponse carrying only the outcome.
 */
package com.lorlara.dolphin.apis

import com.lorlara.common.network.base.BaseApi
import com.lorlara.common.network.base.BaseResponse
import com.lorlara.common.network.base.Response
import com.lorlara.dolphin.entity.home.Login
import com.lorlara.dolphin.entity.home.Register

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The Kotlin parameter mobile is always sent as the phone field. register and resetPassword send
 * the same code, phone and password fields to different paths, so swapping them changes the action
 * but not the request shape. sex travels as its integer text.
 */
interface LoginApi : BaseApi {
    /**
     * 注册
     */
    @FormUrlEncoded
    @POST("/api/user/register")
    fun register(
        @Field("code") code: String,
        @Field("phone") mobile: String,
        @Field("password") password: String
    ): Observable<Response<Register>>

    /**
     * 登录
     */
    @FormUrlEncoded
    @POST("/api/user/login")
    fun login(
        @Field("phone") mobile: String,
        @Field("password") password: String
    ): Observable<Response<Login>>

    /**
     * 验证码
     */
    @FormUrlEncoded
    @POST("/api/user/sendSms")
    fun sendCode(
        @Field("phone") mobile: String
    ): Observable<BaseResponse>

    /**
     * 设置基本信息
     */
    @FormUrlEncoded
    @POST("/api/user/updateUserInfo")
    fun setUserInfo(
        @Field("avatar") avatar: String,
        @Field("birthday") birthday: String,
        @Field("name") name: String,
        @Field("sex") sex: Int
    ): Observable<BaseResponse>

    /**
     * 微信登录
     */
    @FormUrlEncoded
    @POST("/api/oauth/wechat")
    fun weChatLogin(
        @Field("code") code: String
    ): Observable<Response<Login>>

    /**
     * 重置密码
     */
    @FormUrlEncoded
    @POST("/api/user/resetPassword")
    fun resetPassword(
        @Field("code") code: String,
        @Field("phone") mobile: String,
        @Field("password") password: String
    ): Observable<BaseResponse>
}
