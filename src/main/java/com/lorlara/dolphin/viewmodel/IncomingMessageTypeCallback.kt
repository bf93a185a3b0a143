/*
 * Turns a looked-up sender into a RoomMessage. The user's extension JSON is decoded, nick, content
 * and type are set, and the result is published to messageListData.
 */
package com.lorlara.dolphin.viewmodel

import com.google.gson.Gson
import com.lorlara.dolphin.entity.room.RoomMessage
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo

import kotlin.jvm.internal.Ref

private class IncomingMessageTypeCallback(
    private val type : Ref.IntRef,
    private val map: Map<String, Any>,
    private val model: RoomViewModel,
    private val message: ChatRoomMessage
) : (NimUserInfo) -> Unit {
    override fun invoke(user: NimUserInfo) {

        val info = Gson().fromJson<RoomMessage>(user.extension, RoomMessage::class.java)
        info.fromNick = user.name
        info.content = message.content
        // type.element is read when invoke runs, not when the callback was built.
        info.type = type.element
        model.messageListData.value = info

    }
}
