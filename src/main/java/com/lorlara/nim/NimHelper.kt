/*
 * Wraps the NIM SDK: initSDK starts it with the saved user's credentials and options, and initIM
 * enables status-bar notifications that open HomeActivity. The remaining methods forward to its
 * auth and user services. login and getUserInfo turn SDK callbacks into Observables that emit one
 * value and then complete, or emit an error, and code 200 counts as success. getStatusString turns
 * result codes into display messages.
 */
package com.lorlara.nim

import android.content.Context
import com.lorlara.common.base.Application
import com.lorlara.common.extension.getUserInfo
import com.lorlara.dolphin.ui.home.HomeActivity
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.SDKOptions
import com.netease.nimlib.sdk.StatusBarNotificationConfig
import com.netease.nimlib.sdk.auth.AuthService
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.uinfo.UserService
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import io.reactivex.rxjava3.core.Observable

object NimHelper {
    fun initSDK(context: Context) {
        // Null when no user info is saved; the id and token inside it may also be null.
        val loginInfo: LoginInfo? = Application.instance.getUserInfo()?.run {
            LoginInfo(this.user?.id, this.user?.token)
        }
        val options = SDKOptions.DEFAULT.apply {
            appKey = "YOUR_NIM_APP_KEY"
            // Falls back to the internal cache directory when the external cache directory is
            // unavailable and returns null.
            sdkStorageRootPath = context.externalCacheDir?.path ?: context.cacheDir.path
            asyncInitSDK = true
            shouldConsiderRevokedMessageUnreadCount = true
        }
        NIMClient.init(context, loginInfo, options)
    }

    fun initIM() {
        NIMClient.toggleNotification(true)
        val config = StatusBarNotificationConfig().apply {
            notificationEntrance = HomeActivity::class.java
        }
        NIMClient.updateStatusBarNotificationConfig(config)
    }

    fun login(loginInfo: LoginInfo): Observable<LoginInfo> {
        // Nothing runs until subscription, and each subscriber triggers its own login request.
        return Observable.create { emitter ->
            NIMClient.getService(AuthService::class.java).login(loginInfo)
                .setCallback(object : RequestCallbackWrapper<LoginInfo>() {
                    override fun onResult(code: Int, result: LoginInfo?, exception: Throwable?) {
                        if (code == 200 && result != null) {
                            emitter.onNext(result)
                            emitter.onComplete()
                        } else {
                            // Any non-200 code or null result gives the same error; the SDK's code
                            // and exception are not passed on.
                            emitter.onError(IllegalStateException("IM登录失败"))
                        }
                    }
                })
        }
    }

    fun logout() {
        NIMClient.getService(AuthService::class.java).logout()
    }

    fun getUserInfo(account: String): Observable<NimUserInfo> {
        return Observable.create { emitter ->
            val userService = NIMClient.getService(UserService::class.java)
            // Locally cached info is emitted at once; the network fetch runs only when it is
            // missing.
            val user = userService.getUserInfo(account)
            if (user != null) {
                emitter.onNext(user)
                emitter.onComplete()
            } else {
                userService.fetchUserInfo(listOf(account))
                    .setCallback(object : RequestCallbackWrapper<List<NimUserInfo>>() {
                        override fun onResult(
                            code: Int,
                            result: List<NimUserInfo>?,
                            exception: Throwable?
                        ) {
                            if (code == 200 && !result.isNullOrEmpty()) {
                                // Only one account was requested, so the first entry is the
                                // result.
                                emitter.onNext(result[0])
                                emitter.onComplete()
                            } else {
                                emitter.onError(
                                    exception ?: Throwable("获取用户数据失败:${getStatusString(code)}")
                                )
                            }
                        }
                    })
            }
        }
    }

    fun getStatusString(code: Int): String {
        // Codes are compared as Short, so values past the Short range wrap, and 65838 becomes 302.
        // Unlisted codes, including 200, give the generic login-failed text.
        return when (code.toShort()) {
            302.toShort() -> "IM密码不正确"
            310.toShort() -> "IM登录IP或MAC被禁"
            315.toShort() -> "IM帐户不允许在该地址登陆"
            403.toShort() -> "IM被封禁"
            408.toShort() -> "IM登录超时"
            422.toShort() -> "IM账号被禁用"
            500.toShort() -> "服务器内部错误"
            414.toShort() -> "IM登录参数错误"
            415.toShort() -> "IM网络连接出现问题"
            416.toShort() -> "IM登录频繁"
            else -> "IM登录失败"
        }
    }
}
