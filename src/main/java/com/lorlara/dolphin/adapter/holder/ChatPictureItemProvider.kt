/*
 * Binds image messages from the IM SDK into rows of the multi-type message list, and is picked for
 * every message whose type value matches itemViewType. convert first sets the timestamp, the
 * avatar side, the bubble background and the row gravity from the message direction. It then sizes
 * and shows the picture, and last sets the failure indicator. A picture already on disk, by
 * thumbnail or full path, is shown at once; otherwise the holder's loadFile fetches it and shows
 * it in its callback. Every holder must be a MessageViewHolder, which onCreateViewHolder ensures,
 * because convert, the helpers and detachment all cast to it.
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
import com.lorlara.common.extension.px
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.common.extension.loadRoundImage
import com.lorlara.common.transform.RoundedCornersTransformation
import com.lorlara.dolphin.R
import com.lorlara.dolphin.adapter.MessageAdapter
import com.lorlara.nim.TimeUtil
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage

/**
 * onAvatarClick gets the message whose other-side avatar was tapped, unless onChildClick filters
 * it out.
 */
class ChatPictureItemProvider(private val onAvatarClick: (IMMessage) -> Unit) :
    BaseItemProvider<IMMessage>() {

    /**
     * Set to the image type value, so the adapter routes only image messages to this provider.
     */
    override val itemViewType: Int = MsgTypeEnum.image.value
    override val layoutId: Int = R.layout.item_chat_image

    init {
        // Only registered ids deliver taps to onChildClick, and of these onChildClick acts only on
        // ivAvatarOther.
        addChildClickViewIds(R.id.ivMessage)
        addChildClickViewIds(R.id.ivAvatarOther)
        addChildClickViewIds(R.id.ivMessageStatusOther)
        addChildClickViewIds(R.id.ivMessageStatusSelf)
    }

    override fun convert(helper: BaseViewHolder, item: IMMessage) {
        // The cast holds because onCreateViewHolder always builds a MessageViewHolder.
        val holder = (helper as MessageViewHolder)
        //判断是否是对方消息
        val isMessageReceive = item.direct == MsgDirectionEnum.In
        //处理时间显示
        if ((getAdapter() as MessageAdapter).needShowTime(holder.adapterPosition)) {
            // The adapter decides, by position, whether this row starts a new time group; the else
            // branch re-hides the label because a recycled row keeps its last visibility.
            holder.setGone(R.id.tvMessageTime, false).setText(
                R.id.tvMessageTime,
                TimeUtil.getTimeShowString(item.time, false)
            )
        } else {
            holder.setGone(R.id.tvMessageTime, true)
        }
        //显示、隐藏头像
        holder.setGone(R.id.ivAvatarOther, !isMessageReceive).setGone(
            R.id.ivAvatarSelf, isMessageReceive
        )
        //获取用户资料并展示头像
        holder.setUserInfo(item.fromAccount) { user ->
            val imageView =
                holder.getView<ImageView>(if (isMessageReceive) R.id.ivAvatarOther else R.id.ivAvatarSelf)
            // The target view is picked inside the callback from the captured direction, so the
            // avatar lands on the side that is visible for this message.
            imageView.loadCircleImage(user.avatar)
        }
        //显示、隐藏气泡
        holder.setBackgroundResource(
            R.id.ivMessage, if (isMessageReceive) {
                R.drawable.message_other_bg
            } else R.drawable.message_self_bg
        )
        //布局方向
        holder.getView<LinearLayout>(R.id.viewDirection).gravity =
            if (isMessageReceive) Gravity.START else Gravity.END
        //加载图片
        val attachment = item.attachment as ImageAttachment
        val imageView = holder.getView<ImageView>(R.id.ivMessage)
        // The thumbnail is preferred, then the full path, and only when both are null or empty
        // does the file get fetched before display.
        if (!attachment.thumbPath.isNullOrEmpty()) {
            showImage(imageView, attachment, isMessageReceive)
        } else {
            if (!attachment.path.isNullOrEmpty()) {
                showImage(imageView, attachment, isMessageReceive)
            } else {
                loadImage(holder, item, isMessageReceive)
            }
        }
        //消息状态
        showStatus(holder, item, isMessageReceive)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
        MessageViewHolder(parent.getItemView(this.layoutId))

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
                // A message whose sessionId equals this fixed value never triggers the callback;
                // messages in any other session pass the message on.
                if (data.sessionId != "58695869") {
                    onAvatarClick.invoke(data)
                }
            }
        }
    }

    private fun showImage(
        imageView: ImageView,
        attachment: ImageAttachment,
        isMessageReceive: Boolean,
    ) {
        //图片最小宽度60dp最大宽度120dp
        val scaling = when {
            // Narrow images are scaled up and wide ones scaled down, keeping the width between
            // 60.px and 120.px; e.g. if 60.px is 180 and the image is 90 wide, scaling is 2 and it
            // shows 180 wide.
            attachment.width < 60.px -> 60f.px / attachment.width
            attachment.width < 120.px -> 1f
            else -> 120f.px / attachment.width
        };
        //设置展示宽度
        imageView.layoutParams.width = (attachment.width * scaling).toInt()
        //设置展示高度
        imageView.layoutParams.height = (attachment.height * scaling).toInt()
        //加载图片
        imageView.loadRoundImage(
            src = attachment.thumbPath ?: attachment.path,
            radius = 20,
            cornerType = if (isMessageReceive) {
                // The corner type is mirrored by direction, so the rounded shape follows the side
                // the bubble sits on.
                RoundedCornersTransformation.CornerType.OTHER_TOP_LEFT
            } else {
                RoundedCornersTransformation.CornerType.OTHER_TOP_RIGHT
            }
        )
    }

    private fun loadImage(holder: MessageViewHolder, item: IMMessage, isMessageReceive: Boolean) {
        val imageView = holder.getView<ImageView>(R.id.ivMessage)
        val attachment = item.attachment as ImageAttachment
        //加载
        holder.loadFile(item) {
            // Runs once loadFile finishes, and sizes the view from the attachment read before the
            // load started.
            showImage(imageView, attachment, isMessageReceive)
        }
    }

    private fun showStatus(holder: MessageViewHolder, message: IMMessage, isMessageReceive: Boolean) {
        // A failed send or a failed attachment transfer both count as failure, so a picture that
        // did not download also shows the failed icon.
        if (message.status == MsgStatusEnum.fail || message.attachStatus == AttachStatusEnum.fail) {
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
