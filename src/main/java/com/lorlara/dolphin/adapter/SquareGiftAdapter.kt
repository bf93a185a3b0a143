/*
 * Shows gift broadcast rows from chat room messages: each message's remote extension is turned
 * into a GiftTop, whose fields fill the time, gift name, count, sender and receiver names, room id
 * and gift image.
 */
package com.lorlara.dolphin.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.lorlara.common.config.Constant
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.dolphin.R
import com.lorlara.dolphin.adapter.holder.MessageViewHolder
import com.lorlara.dolphin.entity.home.GiftTop
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SquareGiftAdapter :
    BaseQuickAdapter<ChatRoomMessage, MessageViewHolder>(R.layout.item_broadcast_gift) {
    /**
     * One formatter per adapter, reused for every row; the pattern gives month, day, hour and
     * minute with no year, for example 03-05 14:07.
     */
    private val pattern = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())
    private val gson = Gson()

    override fun convert(holder: MessageViewHolder, item: ChatRoomMessage) {
        // The extension is written to JSON and read back, so Gson maps its keys onto GiftTop
        // fields by name, and keys with no matching field are ignored.
        val json = gson.toJson(item.remoteExtension)
        val giftTop = gson.fromJson(json, GiftTop::class.java)
        // Date reads item.time as milliseconds since the epoch.
        holder.setText(R.id.tvBroadcastTime, pattern.format(Date(item.time)))
            .setText(R.id.tvBroadcastName, giftTop.gift_name)
            .setText(R.id.tvBroadcastNum, context.getString(R.string.num_format, giftTop.gift_num))
            .setText(
                R.id.tvBroadcastDirection,
                context.getString(
                    R.string.direction_format,
                    giftTop.send_user?.name,
                    giftTop.receive_user?.name
                )
            )
            .setText(
                R.id.tvBroadcastRoomId,
                context.getString(R.string.mine_id_format, giftTop.wy_room_id)
            )

        // gift_image is a path appended to Constant.baseUrl. When it is null, the view is cleared,
        // so a recycled row does not keep another broadcast's image.
        giftTop.gift_image?.let {
            holder.getView<ImageView>(R.id.ivBroadcastAvatar).loadCircleImage(
                Constant.baseUrl + it
            )
        } ?: Glide.with(context).clear(holder.getView<ImageView>(R.id.ivBroadcastAvatar))
    }
}
