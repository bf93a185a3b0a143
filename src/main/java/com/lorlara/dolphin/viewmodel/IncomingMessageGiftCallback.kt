/*
 * Builds a gift RoomMessage once the sender's NimUserInfo arrives. The sender's extension JSON is
 * decoded into a RoomMessage, name and content come from the user and chat message, and gift
 * details come from map. The result is then published to messageListData.
 */
package com.lorlara.dolphin.viewmodel

import com.google.gson.Gson
import com.lorlara.common.config.Constant
import com.lorlara.dolphin.entity.room.RoomMessage
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo

import kotlin.jvm.internal.Ref

/**
 * type is an IntRef read only when invoke runs, so the message gets whatever value it holds at
 * that moment.
 */
private class IncomingMessageGiftCallback(
    private val img : String,
    private val type : Ref.IntRef,
    private val map: Map<String, Any>,
    private val model: RoomViewModel,
    private val message: ChatRoomMessage
) : (NimUserInfo) -> Unit {
    override fun invoke(user: NimUserInfo) {

        val info = Gson().fromJson<RoomMessage>(user.extension, RoomMessage::class.java)
        info.fromNick = user.name
        info.content = message.content
        info.giftUrl = Constant.baseUrl + img
        info.type = type.element

        info.from_name = map["from_name"] as? String
        info.gift_name = map["gift_name"] as? String
        info.to_name = map["to_name"] as? String
        info.image_type = map["image_type"] as? String

        // gift_num is always stored as text. An Int 3 becomes "3", a String is kept as is, and a
        // missing key or any other type, such as a Double, becomes "1".
        info.gift_num = when (val num = map["gift_num"]) {

            is Int -> {
                num.toString()
            }

            is String -> {
                num
            }

            else -> {
                "1"
            }

        }

        info.mike_no = map["mike_no"] as? Int
        info.from_mike_no = map["from_mike_no"] as? Int
        // When "image" or "gif" is absent or not a String, the text "null" is appended to baseUrl.
        info.image = Constant.baseUrl + (map["image"] as? String)
        info.gif = Constant.baseUrl + (map["gif"] as? String)

        // This replaces the single current value rather than appending to a list, so observers see
        // one message per call.
        model.messageListData.value = info

    }

}
