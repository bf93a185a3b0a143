/*
 * Binds each HomeRoom row of the recommend grid: heat and name go to the two text views, and the
 * cover is loaded with rounded corners of radius 8, using an empty path when cover is null.
 */
package com.lorlara.dolphin.ui.home

import android.widget.ImageView
import androidx.annotation.LayoutRes
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.common.extension.loadRoundImage
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.home.HomeRoom

class RecommendAdapter(@LayoutRes layoutRes: Int) :
    BaseQuickAdapter<HomeRoom, BaseViewHolder>(layoutRes) {
    override fun convert(holder: BaseViewHolder, item: HomeRoom) {
        holder.setText(R.id.tvRecommendFire, item.heat)
            .setText(R.id.tvRecommendTitle, item.name)
        holder.getView<ImageView>(R.id.ivRecommend).loadRoundImage(item.cover ?: "", 8)

    }
}
