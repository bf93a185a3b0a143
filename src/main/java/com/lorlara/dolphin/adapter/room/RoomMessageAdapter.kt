package com.lorlara.dolphin.adapter.room

import android.widget.ImageView
import androidx.core.text.HtmlCompat
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.common.config.Constant
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.common.extension.loadCropImage
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.room.RoomMessage

/**
 * The room's message list, one layout per RoomMessage.type: 0 chat, 25 gift, and a plain line for
 * 1 (room welcome), 2 (reminder), 3 (notices), 15 (entered) and 33 (gift news). It starts with a
 * reminder at index 0 and the welcome at index 1, which a type 2 message and the joined room's
 * welcome replace.
 */
class RoomMessageAdapter : BaseMultiItemQuickAdapter<RoomMessage, BaseViewHolder>(
    mutableListOf(RoomMessage(type = 2), RoomMessage(type = 1))
) {
    init {
        addItemType(0, R.layout.item_room_msg_chat)
        addItemType(25, R.layout.item_room_msg_gift)
        listOf(1, 2, 3, 15, 33).forEach { addItemType(it, R.layout.item_room_msg_text) }
    }

    override fun convert(holder: BaseViewHolder, item: RoomMessage) {
        // Contents carry <font> markup; gift news has only msg.
        val text = item.content ?: item.msg ?: ""
        holder.setText(R.id.tvContent, HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY))
        when (item.itemType) {
            0 -> {
                holder.setText(R.id.tvName, item.fromNick)
                holder.getView<ImageView>(R.id.ivAvatar).loadCircleImage(url(item.avatar ?: item.image))
            }
            25 -> holder.getView<ImageView>(R.id.ivGift).loadCropImage(url(item.image))
        }
    }

    /** Server paths get the base url; full urls stay as they are. */
    private fun url(path: String?): String = when {
        path == null -> ""
        path.startsWith("http") -> path
        else -> Constant.baseUrl + path
    }
}
