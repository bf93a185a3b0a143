/*
 * Binds one ClanDetail per row: the gift name, count, the receiving user's code and name, the
 * income quantity, a formatted timestamp and the gift image.
 */
package com.lorlara.dolphin.ui.mine.earnings

import android.widget.ImageView
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.common.config.Constant
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.mine.earnings.ClanDetail

class ClanDetailAdapter(layoutResId: Int) : BaseQuickAdapter<ClanDetail, BaseViewHolder>(layoutResId), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: ClanDetail) {
        // Templates print the text null when the gift, user or their fields are missing.
        holder.setText(R.id.giftName, "${item.gift?.name}")
            .setText(R.id.quantity, "x${item.num}")
            .setText(R.id.fromAccount, "${item.receive_user?.code?.code} | ${item.receive_user?.name}")
            .setText(R.id.income, "+${item.quantity}")
            .setText(R.id.time, item.add_time?.let {
                // add_time is in seconds, so it is scaled to milliseconds first; 90 becomes 90000.
                TimeUtils.millis2String(it * 1000, "yyyy-MM-dd HH:mm:ss")
            })
            .getView<ImageView>(R.id.giftImg).apply {
                item.gift?.image?.let {
                    // The image path is relative and gets the base URL in front; when it is
                    // absent, no image is loaded.
                    loadCircleImage(Constant.baseUrl + it)
                }
            }
    }
}
