package com.lorlara.dolphin.adapter

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.dolphin.R
import com.lorlara.dolphin.adapter.holder.MessageViewHolder
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The square's chat messages: the sender's avatar and name (looked up by account), the text and
 * its time. Its sibling SquareGiftAdapter shows the gift headlines of the same room.
 */
class SquareAdapter :
    BaseQuickAdapter<ChatRoomMessage, MessageViewHolder>(R.layout.item_broadcast_square) {

    private val pattern = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())

    override fun convert(holder: MessageViewHolder, item: ChatRoomMessage) {
        holder.setText(R.id.tvName, item.fromNick)
            .setText(R.id.tvContent, item.content)
            .setText(R.id.tvTime, pattern.format(Date(item.time)))
        holder.setUserInfo(item.fromAccount) {
            holder.setText(R.id.tvName, it.name)
            holder.getView<ImageView>(R.id.ivAvatar).loadCircleImage(it.avatar ?: "")
        }
    }
}
