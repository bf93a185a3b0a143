/*
 * Binds each jackpot prize to a row with its name, its worth in diamonds and a cropped image.
 * FindingJackpotWindow uses it to fill its list.
 */
package com.lorlara.dolphin.popup.room

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.common.extension.loadCropImage
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.room.BoxListJackpot

internal class JackpotListAdapter(layoutResId: Int) : BaseQuickAdapter<BoxListJackpot, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: BoxListJackpot) {
        // worth is parsed as a Double and truncated toward zero, so "12.9" shows as "12钻".
        // Non-numeric text throws.
        holder.setText(R.id.tvBoxJackpotName, item.name).
                setText(R.id.tvBoxJackpotWorth, item.worth.toDouble().toInt().toString() + "钻")

        loadCropImage(holder.getView<ImageView>(R.id.ivBoxJackpotPic), item.image)
    }
}
