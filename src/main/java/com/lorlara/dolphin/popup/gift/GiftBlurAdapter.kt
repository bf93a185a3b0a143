/*
 * Binds one gift cell: name, price taken from quantity, a count badge shown only when num is above
 * zero (null counts as zero), a circle-cropped image loaded from Constant.baseUrl plus the image
 * path, and the selected flag.
 */
package com.lorlara.dolphin.popup.gift

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.common.config.Constant
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.room.Gift

class GiftBlurAdapter : BaseQuickAdapter<Gift, BaseViewHolder>(R.layout.item_send_gift_blur) {
    override fun convert(holder: BaseViewHolder, item: Gift) {
        holder.setText(R.id.tv_gift_name, item.name)
            .setText(R.id.tv_gift_price, item.quantity)
            .setVisible(R.id.stv_gift_amount, (item.num ?: "0").toInt() > 0)
            .setText(R.id.stv_gift_amount, item.num)
        val ivGift = holder.getView<ImageView>(R.id.iv_gift)
        Glide.with(ivGift).asBitmap().circleCrop().load(Constant.baseUrl + item.image).into(ivGift)
        // Copies the gift's selected flag onto the cell's view state, so state-dependent drawables
        // follow it.
        holder.itemView.isSelected = item.selected
    }
}
