/*
 * Binds one gift record to each row: the gift name, the sender's name, the count with an x prefix,
 * the formatted time and a circular gift image.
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
import com.lorlara.dolphin.entity.home.GiftTop

class GiftRecordAdapter(layoutResId: Int) :
    BaseQuickAdapter<GiftTop, BaseViewHolder>(layoutResId),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: GiftTop) {
        // add_time is multiplied by 1000 before formatting, so 1700000000 becomes 1700000000000
        // ms. The pattern puts the date and the time on separate lines. A null add_time passes
        // null to setText.
        holder.setText(R.id.tvGiftName, item.gift?.name)
            .setText(R.id.tvName, "来自：${item.send_user?.name}")
            .setText(R.id.tvNum, "x${item.num}")
            .setText(
                R.id.tvTime,
                item.add_time?.let {
                    // add_time is in seconds
                    TimeUtils.millis2String(
                        it.toLong() * 1000,
                        "yyyy-MM-dd\nHH:mm:ss"
                    )
                }
            )
            .getView<ImageView>(R.id.avatar)
            .apply {
                // The image value is appended to Constant.baseUrl and loaded cropped to a circle.
                // With no image, the view is not touched.
                item.gift?.image?.let {
                    this.loadCircleImage(Constant.baseUrl + it)
                }
            }
    }
}
