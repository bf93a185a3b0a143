/*
 * Receives a looked-up NimUserInfo and publishes the user's name to the view model's
 * holdWheatLiveData.
 */
package com.lorlara.dolphin.viewmodel

import com.google.gson.Gson
import com.lorlara.dolphin.entity.room.RoomMessage
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo

private class IncomingMessageHoldWheatCallback(
    private val map: Map<String, Any>,
    private val model: RoomViewModel,
    private val message: ChatRoomMessage
) : (NimUserInfo) -> Unit {

    override fun invoke(user: NimUserInfo) {

        // The Gson decode runs first. Extension text that is not valid JSON throws there, and the
        // name is then not published.
        val info = Gson().fromJson<RoomMessage>(user.extension, RoomMessage::class.java)
        model.holdWheatLiveData.value = user.name

    }
}
