/*
 * Binds recommended HomeRoom rows: the tag name, title, heat and nickname texts, a rounded cover,
 * and the fire GIF label, which is loaded on every row whatever the room.
 */
package com.lorlara.dolphin.ui.home

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.common.extension.loadGif
import com.lorlara.common.extension.loadRoundImage
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.home.HomeRoom

class HomeRecommendAdapter(layoutResId: Int) :
    BaseQuickAdapter<HomeRoom, BaseViewHolder>(layoutResId) {
    override fun convert(holder: BaseViewHolder, item: HomeRoom) {
        holder.setText(R.id.tvCategory, item.tag_name)
            .setText(R.id.tvTitle, item.name)
            .setText(R.id.tvFireValue, item.heat)
            .setText(R.id.textView, item.nickname)
        // A null cover becomes an empty string, so the loader decides what an imageless room
        // shows.
        holder.getView<ImageView>(R.id.ivCover).loadRoundImage(item.cover ?: "", 8)
        holder.getView<ImageView>(R.id.ivLabel).loadGif(R.mipmap.home_label_fire)
    }
}
