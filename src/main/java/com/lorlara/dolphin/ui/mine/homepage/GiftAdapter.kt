/*
 * Binds each Gift to a list row that shows the name and count as text and a centered image loaded
 * from Constant.baseUrl plus the gift's image path. The first three rows also get a rank badge,
 * and the LoadMoreModule lets the list page in more items.
 */
package com.lorlara.dolphin.ui.mine.homepage

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.common.config.Constant
import com.lorlara.common.extension.loadCenterImage
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.home.Gift

class GiftAdapter(layoutResId: Int) :
    BaseQuickAdapter<Gift, BaseViewHolder>(layoutResId), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: Gift) {
        // A gift named Rose with num 3 shows as "Rose*3". The badge is hidden or shown again on
        // every bind, so a reused row never keeps an earlier state.
        holder.setText(R.id.tvName, "${item.name}*${item.num}")
            .setGone(R.id.ivNumber, holder.layoutPosition > 2)
            .getView<ImageView>(R.id.ivGift).apply {
                item.image?.let {
                    loadCenterImage(Constant.baseUrl + it)
                }
            }
        // Positions 0, 1 and 2 get the first, second and third badge; other positions add none,
        // and their badge is already hidden.
        when (holder.layoutPosition) {
            0 -> holder.setImageResource(R.id.ivNumber, R.mipmap.find_week_first)
            1 -> holder.setImageResource(R.id.ivNumber, R.mipmap.find_week_second)
            2 -> holder.setImageResource(R.id.ivNumber, R.mipmap.find_week_third)
        }
    }
}
