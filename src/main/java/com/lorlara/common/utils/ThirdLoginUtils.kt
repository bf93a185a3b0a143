/*
 * Starts third-party sign-in through two SDKs: a WeChat authorization request handed to the
 * installed WeChat app, and an Alipay AuthTask run on a background thread. The Alipay result map
 * is sorted into success or failure callbacks on the main thread. The two flows share no state,
 * and wxLogin returns no result to its caller.
 */
package com.lorlara.common.utils

import android.app.Activity
import android.content.Context
import com.alipay.sdk.app.AuthTask
import com.lorlara.common.extension.toast
import com.lorlara.dolphin.R
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

object ThirdLoginUtils {

    fun wxLogin(context: Context) {
        val mWXApi = WXAPIFactory.createWXAPI(context, null)
        // When WeChat is not installed, only a toast is shown and no request is sent.
        if (!mWXApi.isWXAppInstalled) {
            toast(R.string.install_wx)
        } else {
            mWXApi.registerApp("YOUR_WX_APP_ID")

            // The request asks for the snsapi_userinfo scope and carries the state value "auth".
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "auth"
            mWXApi.sendReq(req)
        }
    }

    fun aliLogin(
        activity: Activity,
        info_str: String?,
        onSuccess: (String) -> Unit,
        onFailure: (String) -> Unit
    ): Disposable {
        // The blocking authV2 call runs on the io scheduler and the callbacks run on the main
        // thread; disposing the returned Disposable drops any pending callback.
        return Observable.just(info_str)
            .map { info -> AuthTask(activity).authV2(info, true) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                when (result["resultStatus"]) {
                    AliPayResult.SUCCESS.code ->
                        // 处理成功
                        onSuccess.invoke(result["result"] ?: "")
                    AliPayResult.FAILURE.code ->
                        //处理失败
                        onFailure.invoke(result["memo"] ?: AliPayResult.FAILURE.desc)
                    AliPayResult.DUPLICATED.code ->
                        // 请求重复
                        onFailure.invoke(result["memo"] ?: AliPayResult.DUPLICATED.desc)
                    AliPayResult.CANCEL.code ->
                        // 用户中途取消
                        onFailure.invoke(result["memo"] ?: AliPayResult.CANCEL.desc)
                    AliPayResult.NETWORK.code ->
                        // 网络连接出错
                        onFailure.invoke(result["memo"] ?: AliPayResult.NETWORK.desc)
                    else ->
                        onFailure.invoke(AliPayResult.UNKNOWN.desc)
                }
            }, { t ->
                t.printStackTrace()
                // Any error thrown along the chain, including one from authV2, ends in onFailure
                // with its message, or an empty string if there is none.
                onFailure.invoke(t.message ?: "")
            })
    }
}
