/*
 * Declares the discovery-side endpoints: week-star gifts, prizes and rankings, the moments feed
 * with its comments and likes, following, room recommendations and their records, special numbers,
 * monthly sign-in and fate matching. Every call returns an RxJava Observable of the Response
 * wrapper, so callers read payload and status the same way. All but getBeautifulCode are
 * form-encoded POSTs taking a field map. getBeautifulCode is a GET whose map entries become URL
 * query parameters instead. The feed calls getNew, getHot, getFriend and getMyMoment share the
 * DynamicResult payload, while nearby returns MapResult and getComment and likeComment return
 * CommentResult.
 */
package com.lorlara.dolphin.apis

import com.lorlara.common.network.base.BaseApi
import com.lorlara.common.network.base.Response
import com.lorlara.dolphin.entity.find.AmountInfo
import com.lorlara.dolphin.entity.find.CommentResult
import com.lorlara.dolphin.entity.find.DynamicInfo
import com.lorlara.dolphin.entity.find.DynamicResult
import com.lorlara.dolphin.entity.find.MapResult
import com.lorlara.dolphin.entity.find.MatchResult
import com.lorlara.dolphin.entity.find.PredictionResult
import com.lorlara.dolphin.entity.find.PrettyResult
import com.lorlara.dolphin.entity.find.RecommendIndex
import com.lorlara.dolphin.entity.find.RecommendRecord
import com.lorlara.dolphin.entity.find.SignResult
import com.lorlara.dolphin.entity.find.WeekBeautiful
import com.lorlara.dolphin.entity.find.WeekGiftResult
import com.lorlara.dolphin.entity.find.WeekRankResult
import com.lorlara.dolphin.entity.find.WeekStar
import com.lorlara.dolphin.entity.home.GiftTop

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * Method names do not always mirror paths, so go by the path: getFriend posts to
 * /api/moment/getFollowMoment, getWeekStarRankTycoon to /api/rank/getWeekStarRankOfSend, and
 * follow to /api/user/follow. publish merges its map with images[] repeated once per list element,
 * so images [x, y] adds images[]=x&images[]=y and an empty list adds none. Long-typed maps, used
 * by the two week-star rank calls, recommendRecord and addRecommend, encode their values as
 * decimal text. A null key or value in any map makes Retrofit throw when the request is built.
 */
interface FindApi : BaseApi {
    /**
     * 获取麦上用户和周星信息
     */
    @FormUrlEncoded
    @POST("/api/weekStar/weekStarGift")
    fun weekStarGift(@FieldMap map: Map<String, String>): Observable<Response<WeekGiftResult>>

    /**
     * 获取奖励
     */
    @FormUrlEncoded
    @POST("/api/weekStar/weekStarPrice")
    fun weekStarPrice(@FieldMap map: Map<String, String>): Observable<Response<List<WeekStar>>>

    /**
     * 获取周靓号
     */
    @GET("/api/weekStar/getBeautifulCode")
    fun getBeautifulCode(@QueryMap map: Map<String, String>): Observable<Response<WeekBeautiful>>

    /**
     * 周星榜送礼
     */
    @FormUrlEncoded
    @POST("/api/rank/getWeekStarRankOfSend")
    fun getWeekStarRankTycoon(@FieldMap map: Map<String, Long>): Observable<Response<WeekRankResult>>

    /**
     * 周星榜收礼
     */
    @FormUrlEncoded
    @POST("/api/rank/getWeekStarRank")
    fun getWeekStarRank(@FieldMap map: Map<String, Long>): Observable<Response<WeekRankResult>>

    /**
     *  新的
     */
    @FormUrlEncoded
    @POST("/api/moment/getNew")
    fun getNew(@FieldMap map: Map<String, String>): Observable<Response<DynamicResult>>

    /**
     *  热门
     */
    @FormUrlEncoded
    @POST("/api/moment/getHot")
    fun getHot(@FieldMap map: Map<String, String>): Observable<Response<DynamicResult>>

    /**
     *  附近
     */
    @FormUrlEncoded
    @POST("/api/moment/near")
    fun nearby(@FieldMap map: Map<String, String>): Observable<Response<MapResult>>

    /**
     * 关注
     */
    @FormUrlEncoded
    @POST("/api/moment/getFollowMoment")
    fun getFriend(@FieldMap map: Map<String, String>): Observable<Response<DynamicResult>>

    /**
     * 我的
     */
    @FormUrlEncoded
    @POST("/api/moment/getMyMoment")
    fun getMyMoment(@FieldMap map: Map<String, String>): Observable<Response<DynamicResult>>

    /**
     * 发布动态
     */
    @FormUrlEncoded
    @POST("/api/moment/publish")
    fun publish(
        @FieldMap map: Map<String, String>,
        @Field("images[]") images: List<String>
    ): Observable<Response<Any>>

    /**
     * 查询评论
     */
    @FormUrlEncoded
    @POST("/api/moment/getComment")
    fun getComment(@FieldMap map: Map<String, String>): Observable<Response<CommentResult>>
    /**
     * 删除评论
     */
    @FormUrlEncoded
    @POST("/api/moment/delComment")
    fun delComment(@FieldMap map: Map<String, String>): Observable<Response<Any>>

    /**
     * 删除动态
     */
    @FormUrlEncoded
    @POST("/api/moment/delMoment")
    fun delMoment(@FieldMap map: Map<String, String>): Observable<Response<Any>>

    /**
     * 评论动态
     */
    @FormUrlEncoded
    @POST("/api/moment/comment")
    fun comment(@FieldMap map: Map<String, String>): Observable<Response<Any>>

    /**
     * 评论点赞
     */
    @FormUrlEncoded
    @POST("/api/moment/likeComment")
    fun likeComment(@FieldMap map: Map<String, String>): Observable<Response<CommentResult>>

    /**
     * 动态点赞
     */
    @FormUrlEncoded
    @POST("/api/moment/like")
    fun like(@FieldMap map: Map<String, String>): Observable<Response<DynamicInfo>>

    /**
     * 关注
     */
    @FormUrlEncoded
    @POST("/api/user/follow")
    fun follow(@FieldMap map: Map<String, String>): Observable<Response<Any>>

    /**
     * 主页推荐数据
     */
    @FormUrlEncoded
    @POST("/api/recommend/index")
    fun getRecommend(@FieldMap map: Map<String, String>): Observable<Response<RecommendIndex>>

    /**
     * 流水
     */
    @FormUrlEncoded
    @POST("/api/recommend/roomFundsRecord")
    fun roomFundsRecord(@FieldMap map: Map<String, String>): Observable<Response<List<AmountInfo>>>

    /**
     * 推荐记录
     */
    @FormUrlEncoded
    @POST("/api/recommend/recommendRecord")
    fun recommendRecord(@FieldMap map: Map<String, Long>): Observable<Response<List<RecommendRecord>>>

    /**
     *房间礼物排行
     */
    @FormUrlEncoded
    @POST("/api/recommend/roomGiftRecord")
    fun roomGiftRecord(@FieldMap map: Map<String, String>): Observable<Response<List<GiftTop>>>

    /**
     *我的推荐记录
     */
    @FormUrlEncoded
    @POST("/api/recommend/getOwnRecommendRecord")
    fun getOwnRecommendRecord(@FieldMap map: Map<String, String>): Observable<Response<List<RecommendRecord>>>

    /**
     * 房间评级
     */
    @FormUrlEncoded
    @POST("/api/recommend/roomRating")
    fun roomRating(@FieldMap map: Map<String, String>): Observable<Response<PredictionResult>>


    /**
     * 添加记录
     */
    @FormUrlEncoded
    @POST("/api/recommend/addRecommend")
    fun addRecommend(@FieldMap map: Map<String, Long>): Observable<Response<Any>>

    /**
     * 获取美靓号码
     */
    @FormUrlEncoded
    @POST("/api/niceNumber/current")
    fun getPretty(@FieldMap map: Map<String, String>): Observable<Response<PrettyResult>>

    /**
     * 用户签到
     */
    @FormUrlEncoded
    @POST("/api/sign/sign")
    fun sign(@FieldMap map: Map<String, String>): Observable<Response<Any>>

    /**
     * 查询当前月份签到
     */
    @FormUrlEncoded
    @POST("/api/sign/getSignMonthList")
    fun getSignMonthList(@FieldMap map: Map<String, String>): Observable<Response<SignResult>>

    /**
     * 匹配
     */
    @FormUrlEncoded
    @POST("/api/friend/fateMatch")
    fun fateMatch(@FieldMap map: Map<String, String>): Observable<Response<MatchResult>>
}
