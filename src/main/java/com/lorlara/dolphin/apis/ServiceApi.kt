/*
 * Declares the Retrofit endpoints for the goods and accompany catalogue and for ordering: listing,
 * filtering and reading services by GET query, then creating and paying an order by form POST. The
 * order_no that payOrder sends is the key OrderApi also uses. Every reply is wrapped in Response.
 */
package com.lorlara.dolphin.apis

import com.lorlara.common.network.base.BaseApi
import com.lorlara.common.network.base.Response
import com.lorlara.dolphin.entity.mine.AccompanyGrade
import com.lorlara.dolphin.entity.mine.DataPage
import com.lorlara.dolphin.entity.service.ServiceDetails
import com.lorlara.dolphin.entity.service.ServiceGroup
import com.lorlara.dolphin.entity.service.ServiceList
import com.lorlara.dolphin.entity.service.ServiceOrder
import com.lorlara.dolphin.entity.service.ServicePay

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ServiceApi : BaseApi {

    @GET("/api/goods/getHomeGoods")
    fun getHomeGoods(): Observable<Response<List<ServiceGroup>>>

    /**
     * All six filters are non-null Ints, so every one is always appended to the query, for example
     * sex=0 and specs_id=0 when those values are passed.
     */
    @GET("/api/goods/getUserAccompanyList")
    fun getUserAccompanyList(
        @Query("goods_id") goodsId: Int,
        @Query("order") order: Int,
        @Query("sex") sex: Int,
        @Query("specs_id") specsId: Int,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<Response<DataPage<ServiceList>>>

    /**
     * page and pageSize travel with accompany_id, so the details reply is fetched in pages.
     */
    @GET("/api/goods/getUserAccompany")
    fun getUserAccompany(
        @Query("accompany_id") accompanyId: Int,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<Response<ServiceDetails>>


    @GET("/api/goods/getGoodsSpecs")
    fun getGoodsSpecs(@Query("goods_id") goodsId: Int): Observable<Response<List<AccompanyGrade>>>


    /**
     * serviceTime is a Long sent as its decimal text; remark is non-null, so an empty String is
     * still posted as an empty field.
     */
    @FormUrlEncoded
    @POST("/api/goods/unifyOrder")
    fun unifyOrder(
        @Field("accompany_id") accompanyId: Int,
        @Field("service_time") serviceTime: Long,
        @Field("number") number: Int,
        @Field("remark") remark: String
    ): Observable<Response<ServiceOrder>>


    /**
     * pay_type is an Int sent as decimal text, next to the order_no of the order being paid.
     */
    @FormUrlEncoded
    @POST("/api/goods/pay")
    fun payOrder(
        @Field("order_no") order_no: String,
        @Field("pay_type") pay_type: Int
    ): Observable<Response<ServicePay>>
}
