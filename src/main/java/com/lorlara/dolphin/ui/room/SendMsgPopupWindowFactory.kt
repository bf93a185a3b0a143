/*
 * Creates the chat-input popup for the anchor room fragment. Each returned text is sent to the
 * room as a chat-room text message with remote extension type 0. The sender's user info is then
 * fetched, and its JSON extension is parsed into a RoomMessage that is appended to the message
 * list. Finally, a stored message count is bumped.
 */
package com.lorlara.dolphin.ui.room

import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.lorlara.common.base.Application
import com.lorlara.common.extension.getRoomMsg
import com.lorlara.common.extension.saveRoomMsg
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.room.RoomMessage
import com.lorlara.dolphin.popup.room.SendMsgPopupWindow
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder
import com.netease.nimlib.sdk.chatroom.ChatRoomService

internal class SendMsgPopupWindowFactory(private val fragment: AnchorRoomFragment) :
    Function0<SendMsgPopupWindow> {
    override fun invoke(): SendMsgPopupWindow {
        return SendMsgPopupWindow(fragment.requireContext()) { it ->
            val message =
                ChatRoomMessageBuilder.createChatRoomTextMessage(fragment.wy_room_id, it)
            //扩展字段  用于区分消息类型
            val hashMap = hashMapOf<String, Any>()
            hashMap["type"] = 0//type = 0 普通消息
            message.remoteExtension = hashMap
            NIMClient.getService(ChatRoomService::class.java)
                .sendMessage(message, false)
            // The local list entry is built only once the user-info lookup calls back, using the
            // account the sent message reports as its sender.
            fragment.viewModel.value.getUserInfo(message.fromAccount) { nimUserInfo ->
                val roomMessage = Gson().fromJson(
                    nimUserInfo.extension,
                    RoomMessage::class.java
                )
                roomMessage.fromNick = nimUserInfo.name
                roomMessage.content = message.content
                roomMessage.type = 0
                fragment.msgAdapter?.addData(roomMessage)
                fragment.msgAdapter?.notifyDataSetChanged()
                val itemCount = fragment.msgAdapter?.data?.size
                fragment.view!!.findViewById<RecyclerView>(R.id.rvMessage)
                    .smoothScrollToPosition(itemCount!!)
                val roomMsg = Application.instance.getRoomMsg()
                // The stored count is only incremented when one exists; if getRoomMsg returns
                // null, nothing is saved.
                roomMsg?.let {
                    Application.instance.saveRoomMsg(it + 1)
                }

            }
        }
    }

}
