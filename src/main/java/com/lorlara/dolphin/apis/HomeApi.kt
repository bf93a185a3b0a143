/*
 * Declares the home-screen endpoints: the room list and search, carousel and tag navigation, home
 * items and goods, headlines, and the family, charm, wealth and gift rankings. Each call returns
 * an RxJava Observable of the Response wrapper, except buyTop, which yields a bare BaseResponse.
 * homeList and homeList2 post to the same /api/room/list path. The first pages by page number and
 * the second filters by keyword, and both type the payload as a nullable Home.
 */
package com.lorlara.dolphin.apis

import com.lorlara.common.network.base.BaseApi
import com.lorlara.common.network.base.BaseResponse
import com.lorlara.common.network.base.Response
import com.lorlara.dolphin.entity.home.Carousel
import com.lorlara.dolphin.entity.home.FamilyList
import com.lorlara.dolphin.entity.home.GiftList
import com.lorlara.dolphin.entity.home.GiftTop
import com.lorlara.dolphin.entity.home.Home
import com.lorlara.dolphin.entity.home.HomeItem
import com.lorlara.dolphin.entity.home.Navigation
import com.lorlara.dolphin.entity.home.RankList
import com.lorlara.dolphin.entity.home.SearchList
import com.lorlara.dolphin.entity.home.TopContent
import com.lorlara.dolphin.entity.service.ServiceGroup

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST

interface HomeApi : BaseApi {
    /**
     * 主页
     */
    @FormUrlEncoded
    @POST("/api/room/list")
    fun homeList(
        @Field("tag_id")
        tagId: String,
        @Field("page")
        page: Int
    ): Observable<Response<Home?>>

    /**
     * 主页
     */
    @FormUrlEncoded
    @POST("/api/room/list")
    fun homeList2(
        @Field("tag_id")
        tagId: String,
        @Field("keyword")
        keyword: String?
    ): Observable<Response<Home?>>

    /**
     * 搜索
     */
    @FormUrlEncoded
    @POST("/api/room/roomSearch")
    fun search(@Field("key_word") searchKey: String, @Field("page") page: Int): Observable<Response<SearchList>>

    /**
     *房间顶部轮播
     */
    @GET("/api/room/carousel")
    fun secondBanner(): Observable<Response<List<Carousel>>>


    /**
     *主页标签
     */
    @GET("/api/room/tag")
    fun homeNavigation(): Observable<Response<List<Navigation>>>

    /**
     * 宗族榜
     */
    @FormUrlEncoded
    @POST("/api/family/getFamilyRank")
    fun familyRank(@Field("limit") limit: Int, @Field("type") type: String?): Observable<Response<FamilyList>>

    /**
     * 获取首页项
     */
    @GET("/api/home/getHomeItem")
    fun getHomeItem(): Observable<Response<List<HomeItem>>>

    /**
     * 获取组件商品
     */
    @GET("/api/goods/getHomeGoods")
    fun getHomeGoods(): Observable<Response<List<ServiceGroup>>>

    /**
     * 获取消息头条
     */
    @FormUrlEncoded
    @POST("/api/broadcast/getHeadline")
    fun getTop(
        @Field("nullable")
        nullable: String
    ): Observable<Response<TopContent>>


    /**
     * 获取礼物头条
     */
    @FormUrlEncoded
    @POST("/api/broadcast/giftHeadline")
    fun getGiftTop(
        @Field("nullable")
        nullable: String
    ): Observable<Response<GiftTop>>

    /**
     * 女神榜
     */
    @FormUrlEncoded
    @POST("/api/rank/getCharmRank")
    fun charmRank(@Field("limit") limit: Int, @Field("type") type: String?): Observable<Response<RankList>>

    /**
     * 财富榜
     */
    @FormUrlEncoded
    @POST("/api/rank/getWealthRank")
    fun treasureRank(@Field("limit") limit: Int, @Field("type") type: String?): Observable<Response<RankList>>

    /**
     * 贡献榜
     */
    @FormUrlEncoded
    @POST("/api/rank/getGiftRank")
    fun giftRank(@Field("limit") limit: Int): Observable<Response<GiftList>>

    /**
     * 购买头条
     */
    @FormUrlEncoded
    @POST("/api/broadcast/buyHeadline")
    fun buyTop(@Field("price") price: String, @Field("content") content: String): Observable<BaseResponse>

}
