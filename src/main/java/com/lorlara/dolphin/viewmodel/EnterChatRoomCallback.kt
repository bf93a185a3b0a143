/*
 * NIM callback for entering a chat room. On success it copies the room's id onto the returned
 * member object, and failures and exceptions are ignored.
 */
package com.lorlara.dolphin.viewmodel

import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData

private class EnterChatRoomCallback : RequestCallback<EnterChatRoomResultData> {

    override fun onSuccess(result: EnterChatRoomResultData) {

        val roomInfo = result.roomInfo

        // Room info can be absent, and then the member's roomId is not set.
        if (roomInfo != null) {

            val member = result.member

            member.roomId = roomInfo.roomId

        }

    }

    override fun onFailed(code: Int) {}

    override fun onException(exception: Throwable) {}

}
