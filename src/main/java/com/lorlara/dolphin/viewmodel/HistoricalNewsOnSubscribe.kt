/*
 * Wraps a NIM chat-room history pull as an RxJava Observable source. On subscribe it asks for up
 * to limit messages in roomId, going back from the current time. The SDK callback then becomes
 * either one onNext followed by onComplete, or one onError. A new request is made for each
 * subscription.
 */
package com.lorlara.dolphin.viewmodel

import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.chatroom.ChatRoomService
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import com.netease.nimlib.sdk.RequestCallbackWrapper

import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe

private class HistoricalNewsOnSubscribe(
    private val roomId : String,
    private val limit : Int
) : ObservableOnSubscribe<List<ChatRoomMessage>> {

    @Throws(Throwable::class)
    override fun subscribe(emitter: ObservableEmitter<List<ChatRoomMessage>>) {

        val service = NIMClient.getService(ChatRoomService::class.java)
        // The anchor is the current time with QUERY_OLD, so the result holds the newest history
        // going backwards, capped at limit.
        val request = service.pullMessageHistoryEx(roomId, System.currentTimeMillis(), limit, QueryDirectionEnum.QUERY_OLD)
        request.setCallback(object : RequestCallbackWrapper<List<ChatRoomMessage>>(){
            override fun onResult(code: Int, result: List<ChatRoomMessage>?, exception: Throwable?) {

                // Code 200 is treated as success. A null or empty result still ends in onError, so
                // onNext only ever carries at least one message.
                if(code == 200){
                    if(result == null || result.isEmpty()){
                        emitter.onError(
                            IllegalStateException()
                        )
                    } else {
                        emitter.onNext(result)
                        emitter.onComplete()
                    }
                } else {
                    // Any non-200 code ends in a bare IllegalStateException. The SDK's code and
                    // exception are not passed to the subscriber.
                    emitter.onError(
                        IllegalStateException()
                    )
                }

            }
        })

    }

}
