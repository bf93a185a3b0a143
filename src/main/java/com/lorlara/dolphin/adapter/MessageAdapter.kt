/*
 * Lists chat messages, drawing each row with the text or picture provider picked by the message
 * type's value, and decides per row whether to show a timestamp by comparing the row's time with a
 * neighbouring row's time.
 */
package com.lorlara.dolphin.adapter

import com.chad.library.adapter.base.BaseProviderMultiAdapter
import com.chad.library.adapter.base.module.UpFetchModule
import com.lorlara.dolphin.adapter.holder.ChatPictureItemProvider
import com.lorlara.dolphin.adapter.holder.ChatTextItemProvider
import com.netease.nimlib.sdk.msg.model.IMMessage

class MessageAdapter(private val onAvatarClick: (IMMessage) -> Unit) :
    BaseProviderMultiAdapter<IMMessage>(), UpFetchModule {
    init {
        addItemProvider(ChatTextItemProvider(onAvatarClick))
        addItemProvider(ChatPictureItemProvider(onAvatarClick))
    }

    override fun getItemType(data: List<IMMessage>, position: Int): Int =
        data[position].msgType.value

    /**
     * Taken from the first needShowTime call and kept for all later calls.
     */
    private var anchor: IMMessage? = null

    fun needShowTime(position: Int): Boolean {
        val currentItem = data[position]
        if (anchor == null) {
            anchor = currentItem
            return true
        } else if (anchor!!.time != currentItem.time) {
            // If the anchor is newer than this row, the gap is measured to the next row, otherwise
            // to the previous row; a row with no such neighbour always shows the time.
            val timeDiff = if (anchor!!.time > currentItem.time) {
                if (position < data.lastIndex) {
                    data[position + 1].time - currentItem.time
                } else {
                    return true
                }
            } else {
                if (position > 0) {
                    currentItem.time - data[position - 1].time
                } else {
                    return true
                }
            }

            // Two minutes in milliseconds: rows at 10:00:00 and 10:03:00 differ by 180000 ms,
            // which is over 120000, so the time shows.
            return timeDiff > 2 * 60 * 1000
        }

        return true
    }
}
