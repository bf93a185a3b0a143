/*
 * NIM callback for a ChatRoomInfo request that takes no action on success, failure code or
 * exception.
 */
package com.lorlara.dolphin.viewmodel

import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo

private class EnterChatRoomInfoCallback : RequestCallback<ChatRoomInfo>{

    override fun onSuccess(param: ChatRoomInfo?) {

    }

    override fun onFailed(code: Int) {
    }

    override fun onException(exception: Throwable) {}

}
