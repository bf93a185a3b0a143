/*
 * Declares the Retrofit endpoints for orders: listing and reading them by GET query, then
 * confirming, cancelling, confirming a cancel and rating them by form POST. Every call is keyed by
 * order_no except the list. Each reply comes wrapped in Response, and the four POST calls all
 * return OrderStatus.
 */
package com.lorlara.dolphin.apis

import com.lorlara.common.network.base.BaseApi
import com.lorlara.common.network.base.Response
import com.lorlara.dolphin.entity.mine.DataPage
import com.lorlara.dolphin.entity.mine.OrderDetails
import com.lorlara.dolphin.entity.mine.OrderList
import com.lorlara.dolphin.entity.mine.OrderStatus

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface OrderApi : BaseApi {


    @FormUrlEncoded
    @POST("/api/goods/confirmOrder")
    fun confirmOrder(@Field("order_no") order_no: String): Observable<Response<OrderStatus>>

    /**
     * All four query values are non-null, so each is always appended; a call with page 1 and
     * pageSize 10 adds page=1 and pageSize=10 to the URL.
     */
    @GET("/api/goods/getOrderList")
    fun getOrderList(
        @Query("type") type: Int,
        @Query("status") status: String,
        @Query("page") page: Int,
        @Query("pageSize") pageSize: Int
    ): Observable<Response<DataPage<OrderList>>>

    @GET("/api/goods/getOrder")
    fun getOrderDetails(@Query("order_no") order_no: String): Observable<Response<OrderDetails>>


    @FormUrlEncoded
    @POST("/api/goods/cancelOrder")
    fun cancelOrder(@Field("order_no") order_no: String): Observable<Response<OrderStatus>>

    /**
     * A separate path from cancelOrder, though it takes the same single order_no field and returns
     * the same OrderStatus type.
     */
    @FormUrlEncoded
    @POST("/api/goods/confirmCancelOrder")
    fun confirmCancelOrder(@Field("order_no") order_no: String): Observable<Response<OrderStatus>>


    /**
     * The four Int scores are sent as their decimal text, for example 5 becomes "5", alongside the
     * free-text content field.
     */
    @FormUrlEncoded
    @POST("/api/goods/evaluateOrder")
    fun evaluateOrder(
        @Field("order_no") order_no: String,
        @Field("service") service: Int,
        @Field("chat") chat: Int,
        @Field("response") response: Int,
        @Field("comprehensive") comprehensive: Int,
        @Field("content") content: String
    ): Observable<Response<OrderStatus>>

}
