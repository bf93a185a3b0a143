/*
 * Binds text messages into rows of the multi-type message list, and is picked for messages whose
 * type value matches itemViewType. convert sets the time label, the bubble background, the row
 * gravity and the avatar from the message direction. It then renders the content through
 * MoonUtil.identifyFaceExpression, so emoticon codes in the text become images in
 * tvMessageContent, and last sets the failure indicator. Holders are created as MessageViewHolder,
 * and convert and detachment rely on that cast.
 */
package com.lorlara.dolphin.adapter.holder

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.chad.library.adapter.base.provider.BaseItemProvider
import com.chad.library.adapter.base.util.getItemView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.dolphin.R
import com.lorlara.dolphin.adapter.MessageAdapter
import com.lorlara.nim.MoonUtil
import com.lorlara.nim.TimeUtil
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage

/**
 * onAvatarClick receives the message whose other-side avatar was tapped, subject to the session
 * filter in onChildClick.
 */
class ChatTextItemProvider(private val onAvatarClick: (IMMessage) -> Unit) : BaseItemProvider<IMMessage>() {

    override val itemViewType: Int = MsgTypeEnum.text.value
    override val layoutId: Int = R.layout.item_chat_text

    init {
        // Unlike the picture provider, the content view is not registered, so taps on the text
        // bubble are not delivered here.
        addChildClickViewIds(R.id.ivMessageStatusOther)
        addChildClickViewIds(R.id.ivAvatarOther)
        addChildClickViewIds(R.id.ivMessageStatusSelf)
    }

    override fun convert(helper: BaseViewHolder, item: IMMessage) {
        // Safe cast, since onCreateViewHolder only creates MessageViewHolder instances.
        val holder = (helper as MessageViewHolder)
        //判断是否是对方消息
        val isMessageReceive = item.direct == MsgDirectionEnum.In
        //处理时间显示
        if ((getAdapter() as MessageAdapter).needShowTime(holder.adapterPosition)) {
            // Shown only when the adapter reports this position needs a time header; otherwise it
            // is hidden explicitly, so a recycled row does not keep a stale time.
            holder.setGone(R.id.tvMessageTime, false).setText(
                R.id.tvMessageTime,
                TimeUtil.getTimeShowString(item.time, false)
            )
        } else {
            holder.setGone(R.id.tvMessageTime, true)
        }
        //显示、隐藏气泡
        helper.setBackgroundResource(
            R.id.tvMessageContent, if (isMessageReceive) {
                R.drawable.message_other_bg
            } else R.drawable.message_self_bg
        )
        //对齐方向
        holder.getView<LinearLayout>(R.id.viewDirection).gravity =
            if (isMessageReceive) Gravity.START else Gravity.END
        //显示、隐藏头像
        holder.setGone(R.id.ivAvatarOther, !isMessageReceive).setGone(
            R.id.ivAvatarSelf, isMessageReceive
        )
        //获取用户资料并展示头像
        holder.setUserInfo(item.fromAccount) { user ->
            val imageView =
                holder.getView<ImageView>(if (isMessageReceive) R.id.ivAvatarOther else R.id.ivAvatarSelf)
            // The view id is chosen from the captured direction, so the loaded avatar goes to the
            // side shown for this row.
            imageView.loadCircleImage(user.avatar)
        }
        //内容处理:文本/表情
        MoonUtil.identifyFaceExpression(
            context,
            helper.getView(R.id.tvMessageContent),
            item.content, 0
        )
        //消息状态展示
        showStatus(holder, item, isMessageReceive)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        MessageViewHolder(parent.getItemView(this.layoutId))

    /**
     * Lets the holder dispose of what it holds once the row leaves the window.
     */
    override fun onViewDetachedFromWindow(holder: BaseViewHolder) {
        (holder as MessageViewHolder).dispose()
    }

    override fun onChildClick(
        helper: BaseViewHolder,
        view: View,
        data: IMMessage,
        position: Int,
    ) {
        when (view.id) {
            R.id.ivAvatarOther -> {
                // Taps are ignored for this one fixed sessionId; every other session forwards the
                // message to onAvatarClick.
                if (data.sessionId != "58695869") {
                    onAvatarClick.invoke(data)
                }
            }
        }
    }

    private fun showStatus(holder: MessageViewHolder, message: IMMessage, isMessageReceive: Boolean) {
        // Only the message status is checked here, since a text message has no attachment transfer
        // to fail.
        if (message.status == MsgStatusEnum.fail) {
            //失败
            holder
                .setImageResource(
                    R.id.ivMessageStatusOther,
                    R.mipmap.message_send_failed
                ).setImageResource(
                    R.id.ivMessageStatusSelf,
                    R.mipmap.message_send_failed
                )
                .setGone(
                    if (isMessageReceive) R.id.ivMessageStatusSelf else R.id.ivMessageStatusOther,
                    true
                )
                .setGone(
                    if (isMessageReceive) R.id.ivMessageStatusOther else R.id.ivMessageStatusSelf,
                    false
                )
        } else {
            //成功
            holder
                .setGone(R.id.ivMessageStatusSelf, true)
                .setGone(R.id.ivMessageStatusOther, true)
        }
    }
}
