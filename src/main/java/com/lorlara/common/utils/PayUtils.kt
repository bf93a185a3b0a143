/*
 * Two payment paths: wxPay hands the signed order to the WeChat app and returns at once, while
 * aliPay runs Alipay's blocking call off the main thread and answers through callbacks; the caller
 * owns the Disposable it returns.
 */
package com.lorlara.common.utils

import android.app.Activity
import com.alipay.sdk.app.PayTask
import com.lorlara.common.extension.toast
import com.lorlara.dolphin.R
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * Starts a payment with the order the backend prepared. WeChat Pay answers through
 * dolphin/wxapi/WXPayEntryActivity (RxBus PayResult, extData = uiPosition); Alipay answers to the
 * callbacks given here.
 */
object PayUtils {

    fun wxPay(activity: Activity, params: WXPayEntity, uiPosition: Int) {
        val api = WXAPIFactory.createWXAPI(activity, params.appId)
        // Without the WeChat app no request is sent; the user sees a toast instead.
        if (!api.isWXAppInstalled) {
            toast(R.string.install_wx)
            return
        }
        // Registration with the order's app id comes before the request is sent.
        api.registerApp(params.appId)
        val req = PayReq()
        req.appId = params.appId
        req.partnerId = params.partnerId
        req.prepayId = params.prepayId
        req.nonceStr = params.nonceStr
        req.timeStamp = params.timestamp
        req.packageValue = params.packageValue
        req.sign = params.sign
        // extData is a string, so uiPosition travels as its decimal text, e.g. 2 becomes "2".
        req.extData = uiPosition.toString()
        api.sendReq(req)
    }

    fun aliPay(
        activity: Activity,
        orderInfo: String,
        onSuccess: () -> Unit,
        onFailure: (String) -> Unit
    ): Disposable {
        // payV2 blocks, so it runs on io; the callbacks come back on the main thread.
        return Observable.just(orderInfo)
            .map { PayTask(activity).payV2(it, true) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                val status = result["resultStatus"]
                if (status == AliPayResult.SUCCESS.code) {
                    onSuccess.invoke()
                } else {
                    // An unlisted status falls back to UNKNOWN; Alipay's memo is preferred over
                    // the enum's desc unless it is null or blank.
                    val known = AliPayResult.values().firstOrNull { it.code == status } ?: AliPayResult.UNKNOWN
                    onFailure.invoke(result["memo"].takeUnless { it.isNullOrBlank() } ?: known.desc)
                }
            }, { t ->
                t.printStackTrace()
                // An error from payV2 reaches onFailure with its message, or an empty string when
                // it has none.
                onFailure.invoke(t.message ?: "")
            })
    }
}
