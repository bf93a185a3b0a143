/*
 * Recycler item holder that runs two asynchronous lookups for a message row: fetching a NIM user
 * profile by account and downloading a message's attachment. Each lookup is an RxJava stream whose
 * subscription is kept in its own field. Both streams deliver their result or error on the Android
 * main thread. There, failures are printed and the error message, if any, is shown as a toast.
 * Callers pass a callback for the result, and dispose cancels the profile lookup.
 */
package com.lorlara.dolphin.adapter.holder

import android.view.View
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.common.extension.toast
import com.lorlara.nim.NimHelper
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

class MessageViewHolder(view: View) : BaseViewHolder(view) {
    /**
     * Replaced on every setUserInfo call, so dispose acts only on the subscription stored last.
     */
    private var userInfoDispose: Disposable? = null
    /**
     * Replaced on every loadFile call with the newest download subscription.
     */
    private var loadFileDispose: Disposable? = null

    /**
     * Subscribes to NimHelper.getUserInfo for the account and hands each emitted profile to
     * onComplete on the main thread.
     */
    fun setUserInfo(account: String, onComplete: (NimUserInfo) -> Unit) {
        userInfoDispose = NimHelper
            .getUserInfo(account)
            .observeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onComplete(it) },
                {
                    it.printStackTrace()
                    // An error with a null message is only printed, with no toast.
                    it.message?.let { it1 -> it1.toast() }
                }
            )
    }

    /**
     * Asks the NIM message service to download the message's attachment, then calls onComplete on
     * the main thread. On failure it prints the error and toasts its message.
     */
    fun loadFile(message: IMMessage, onComplete: () -> Unit) {
        loadFileDispose = Observable
            .create<Boolean> {
                // The emitter is completed or failed from inside the SDK callback, so the stream
                // stays open until the SDK reports a result.
                NIMClient.getService(MsgService::class.java)
                    .downloadAttachment(message, true)
                    .setCallback(object : RequestCallbackWrapper<Void?>() {
                        override fun onResult(code: Int, result: Void?, exception: Throwable?) {
                            // 200 is the SDK's success code
                            if (code == 200) {
                                // Emits one true and completes; the subscriber ignores the value
                                // and just runs onComplete.
                                it.onNext(true)
                                it.onComplete()
                            } else {
                                // Any other code ends the stream with an error, which is toasted.
                                it.onError(exception ?: Throwable("附件下载失败:$code"))
                            }
                        }
                    })
            }
            .observeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    onComplete()
                },
                {
                    it.printStackTrace()
                    it.message?.let { it1 -> it1.toast() }
                }
            )
    }

    /**
     * Cancels only the subscription held in userInfoDispose.
     */
    fun dispose() {
        userInfoDispose?.dispose()
    }
}
