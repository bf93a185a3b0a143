/*
 * Adapts a Kotlin function into an RxJava consumer, so each NimUserInfo the stream emits goes
 * straight to onSuccess.
 */
package com.lorlara.dolphin.viewmodel

import com.netease.nimlib.sdk.uinfo.model.NimUserInfo

import io.reactivex.rxjava3.functions.Consumer

private class GetUserInfoSubscribe(private val onSuccess: (NimUserInfo) -> Unit) : Consumer<NimUserInfo> {

    @Throws(Throwable::class)
    override fun accept(info: NimUserInfo) {
        onSuccess(info)
    }


}
