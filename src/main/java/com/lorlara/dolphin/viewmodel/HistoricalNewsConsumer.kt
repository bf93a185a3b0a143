/*
 * Turns a batch of NIM chat-room history messages into RoomMessage entries and publishes the list
 * to msgListLiveData. Each message is sorted by the "type" key in its remote extension. Text (0)
 * and gift (25) messages first fetch the sender through model.getUserInfo and are added inside
 * that callback. Notices (2) and room events (3 to 6) are added at once. The list lives in a
 * shared Ref so the callbacks and the final publish all work on the same object.
 */
package com.lorlara.dolphin.viewmodel

import com.google.gson.Gson
import com.lorlara.common.config.Constant
import com.lorlara.dolphin.entity.room.RoomMessage
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage

import io.reactivex.rxjava3.functions.Consumer

import kotlin.jvm.internal.Ref

/**
 * msgList.element is mutated in place, so whoever holds the same Ref sees every added entry.
 */
private class HistoricalNewsConsumer(
    private val model: RoomViewModel,
    private val msgList: Ref.ObjectRef<MutableList<RoomMessage>>
) : Consumer<List<ChatRoomMessage>> {
    @Throws(Throwable::class)
    override fun accept(list: List<ChatRoomMessage>) {

        // Messages with no remote extension or no "type" key are skipped. Types other than 0, 2,
        // 3, 4, 5, 6 and 25 are also dropped.
        list.forEach {

            // The type value is parsed through its text. Text that is not an integer, such as
            // "25.0", makes toInt throw NumberFormatException out of accept.
            it.remoteExtension?.let { ex ->
                ex["type"]?.let { rawType ->

                    when (val type = rawType.toString().toInt()) {

                        // The base RoomMessage comes from the sender's extension JSON. Nick,
                        // content and type are then overwritten from the user and the chat
                        // message.
                        0 -> { //聊天文字消息处理

                            model.getUserInfo(it.fromAccount) { info ->

                                val message = Gson().fromJson<RoomMessage>(
                                    info.extension,
                                    RoomMessage::class.java
                                )
                                message.fromNick = info.name
                                message.content = it.content
                                message.type = type

                                msgList.element.add(message)

                            }

                        }

                        // Gift entries need an "image" value that is a String. Any other value, or
                        // none, drops the message.
                        25 -> { //礼物消息处理

                            ex["image"]?.let { img ->

                                if (img is String) {

                                    model.getUserInfo(it.fromAccount) { info ->

                                        val message =
                                            Gson().fromJson<RoomMessage>(
                                                info.extension,
                                                RoomMessage::class.java
                                            )
                                        message.fromNick = info.name
                                        message.content = it.content
                                        // giftUrl and image are both built as baseUrl plus the
                                        // same image path.
                                        message.giftUrl =
                                            Constant.baseUrl + img
                                        message.type = type

                                        // Each as? cast yields null when the key is missing or
                                        // holds another type. An Int field gets null for a String
                                        // "2".
                                        message.from_name = ex["from_name"] as? String
                                        message.gift_name = ex["gift_name"] as? String
                                        message.to_name = ex["to_name"] as? String
                                        message.image_type = ex["image_type"] as? String
                                        message.gift_num = ex["gift_num"] as? String
                                        message.mike_no = ex["mike_no"] as? Int
                                        message.from_mike_no = ex["from_mike_no"] as? Int
                                        message.image =
                                            Constant.baseUrl + (ex["image"] as? String)
                                        // If "gif" is missing or not a String, the cast gives null
                                        // and the concatenation appends the text "null" to
                                        // baseUrl.
                                        message.gif =
                                            Constant.baseUrl + (ex["gif"] as? String)

                                        msgList.element.add(message)

                                    }

                                }

                            }

                        }

                        // Notices keep type 2 and carry only the content, with no sender lookup.
                        2 -> { //提醒消息处理

                            val message = RoomMessage()
                            message.content = it.content
                            message.type = type

                            msgList.element.add(message)

                        }

                        // Entering and leaving the room are both stored as type 3. For example, an
                        // extension {"type": 4} gives a RoomMessage with type 3.
                        4,
                        6 -> { //进入房间和离开房间处理

                            val message = RoomMessage()
                            message.content = it.content
                            message.type = 3

                            msgList.element.add(message)

                        }

                        // Warnings and announcements share type 3 with room entry and exit, so the
                        // UI cannot tell these four apart.
                        3,
                        5 -> { //警告，公告处理

                            val message = RoomMessage()
                            message.content = it.content
                            message.type = 3

                            msgList.element.add(message)

                        }

                    }

                }

            }

        }

        // This publishes the list as it stands now. Text and gift entries are in it only if their
        // getUserInfo callbacks have run by this point. Entries added later go into the same list
        // object without another set.
        model.msgListLiveData.value = msgList.element

    }
}
