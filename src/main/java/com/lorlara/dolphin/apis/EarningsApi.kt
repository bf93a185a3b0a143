/*
 * Declares the income and withdrawal endpoints, all POST, each returning an RxJava Observable.
 * Calls with no parameters, such as getEarnings and allWithdrawal, send an empty body, while list
 * and binding calls take a map that becomes the form body. Most replies are parsed into the
 * Response wrapper around an earnings entity. bindWechat alone yields a bare BaseResponse, and
 * bindAli a Response of Any.
 */
package com.lorlara.dolphin.apis

import com.lorlara.common.network.base.BaseApi
import com.lorlara.common.network.base.BaseResponse
import com.lorlara.common.network.base.Response
import com.lorlara.dolphin.entity.home.GiftTop
import com.lorlara.dolphin.entity.mine.earnings.AliInfo
import com.lorlara.dolphin.entity.mine.earnings.ClanDetailResult
import com.lorlara.dolphin.entity.mine.earnings.ClanResult
import com.lorlara.dolphin.entity.mine.earnings.EarningRecord
import com.lorlara.dolphin.entity.mine.earnings.EarningResult
import com.lorlara.dolphin.entity.mine.earnings.Withdraw
import com.lorlara.dolphin.entity.mine.earnings.WithdrawRecord

import io.reactivex.rxjava3.core.Observable

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface EarningsApi : BaseApi {
    /**
     * 我的收益
     */
    @POST("/api/income/index")
    fun getEarnings(): Observable<Response<EarningResult>>

    /**
     * 收益流水
     */
    @FormUrlEncoded
    @POST("/api/income/incomeRecord")
    fun incomeRecord(@FieldMap map: Map<String, Int>): Observable<Response<List<EarningRecord>>>

    /**
     * 提现页面
     */
    @POST("/api/withdrawal/index")
    fun withdrawIndex(): Observable<Response<Withdraw>>

    /**
     * 提现记录
     */
    @FormUrlEncoded
    @POST("/api/income/withdrawalRecord")
    fun withdrawalRecord(@FieldMap map: Map<String, Int>): Observable<Response<List<WithdrawRecord>>>

    /**
     * 提现
     */
    @POST("/api/income/allWithdrawal")
    fun allWithdrawal(): Observable<Response<Withdraw>>

    /**
     * 绑定微信
     */
    @FormUrlEncoded
    @POST("/api/withdrawal/bindWechat")
    fun bindWechat(@FieldMap map: Map<String, String>): Observable<BaseResponse>

    /**
     * 绑定支付宝
     */
    @FormUrlEncoded
    @POST("/api/withdrawal/bindAli")
    fun bindAli(@FieldMap map: Map<String, String>): Observable<Response<Any>>


    /**
     * 获取支付宝信息
     */
    @POST("/api/withdrawal/getInfoStr")
    fun getInfoStr(): Observable<Response<AliInfo>>

    /**
     * 用户礼物收入排行
     */
    @FormUrlEncoded
    @POST("/api/income/userGiftRecord")
    fun userGiftRecord(@FieldMap map: Map<String, String>): Observable<Response<List<GiftTop>>>

    /**
     * 宗族收益
     */
    @FormUrlEncoded
    @POST("/api/family/getFamilyIncome")
    fun getFamilyIncome(@FieldMap map: Map<String, String>): Observable<Response<ClanResult>>

    /**
     * 宗族详细
     */
    @FormUrlEncoded
    @POST("/api/family/getFamilyIncomeDetail")
    fun getFamilyIncomeDetail(@FieldMap map: Map<String, String>): Observable<Response<ClanDetailResult>>
}
