/*
 * Declares Retrofit endpoints under /api/goods for identity certification, companion-order
 * details, goods specs and profits, and funding history. Each returns an RxJava Observable of the
 * shared Response wrapper. Saves are form-encoded POSTs whose parameters become body fields. Reads
 * are GETs whose parameters become URL query values. Each save and its matching get share one
 * entity type, Identity or Accompany, so a save's reply has the same shape as the later read.
 */
package com.lorlara.dolphin.apis

import com.lorlara.common.network.base.BaseApi
import com.lorlara.common.network.base.Response
import com.lorlara.dolphin.entity.mine.Accompany
import com.lorlara.dolphin.entity.mine.AccompanyGrade
import com.lorlara.dolphin.entity.mine.AccompanyUnit
import com.lorlara.dolphin.entity.mine.CapitalDetails
import com.lorlara.dolphin.entity.mine.DataPage
import com.lorlara.dolphin.entity.mine.Identity

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface AccompanyApi : BaseApi {
    //保存实名认证
    @FormUrlEncoded
    @POST("/api/goods/saveAccountCertification")
    fun saveAccountCertification(
        @Field("auth_mode") auth_mode: String,
        @Field("idnum") idnum: String,
        @Field("truename") truename: String,
        @Field("idpic1") idpic1: String,
        @Field("idpic2") idpic2: String,
        @Field("idpic3") idpic3: String,
    ): Observable<Response<Identity>>


    //获取实名认证
    @GET("/api/goods/getAccountCertification")
    fun getAccountCertification(): Observable<Response<Identity>>

    //保存陪伴信息
    @FormUrlEncoded
    @POST("/api/goods/saveOrderCertification")
    fun saveOrderCertification(
        @Field("goods_id") goodsId: Int,
        @Field("specs_id") specsId: Int,
        @Field("profits_id") profitsId: Int,
        @Field("amount") amount: Int,
        @Field("brief") brief: String,
        @Field("qualifications") qualifications: String,
    ): Observable<Response<Accompany>>

    /**
     * 陪玩订单信息
     */
    @GET("/api/goods/getOrderCertification")
    fun getOrderCertification(
        @Query("id") id: Int,
    ): Observable<Response<Accompany>>


    /**
     * 获取商品规格
     */
    @GET("/api/goods/getGoodsSpecs")
    fun getGoodsSpecs(
        @Query("goods_id") goodsId: Int
    ): Observable<Response<List<AccompanyGrade>>>


    /**
     * 获取商品收益
     */
    @GET("/api/goods/getGoodsProfits")
    fun getGoodsProfits(
        @Query("goods_id") goodsId: Int
    ): Observable<Response<List<AccompanyUnit>>>


    /**
     * 资金明细
     */
    @GET("/api/goods/getFundingDetails")
    fun getFundingDetails(
        @Query("change_type")changeType: Int,
        @Query("relation_id")relationId: String?,
        @Query("page")page: Int,
        @Query("pageSize") pageSize: Int,
    ): Observable<Response<DataPage<CapitalDetails>>>

}
