/*
 * Binds rows of the paged room list to the title, tag name, code, heat, a rounded cover image and
 * the fire GIF. The rows come from the view model's roomList, which the fragment hands over as the
 * adapter's list.
 */
package com.lorlara.dolphin.ui.home

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.common.extension.loadGif
import com.lorlara.common.extension.loadRoundImage
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.home.HomeRoom

/**
 * Implementing LoadMoreModule is what gives this adapter the loadMoreModule that HomeFragment uses
 * for paging and its complete, end and fail states.
 */
class HomeRoomAdapter(layoutResId: Int) :
    BaseQuickAdapter<HomeRoom, BaseViewHolder>(layoutResId), LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: HomeRoom) {
        holder.setText(R.id.tvRoomTitle, item.name)
            .setText(R.id.tvHomeLabel, item.tag_name)
            .setText(R.id.tvHomeID, item.code)
            .setText(R.id.tvHomeFire, item.heat)
        holder.getView<ImageView>(R.id.ivRoomAvatar)
            .loadRoundImage(item.cover ?: "", 8)
        // The fire GIF is the same on every row and does not depend on the room's heat.
        holder.getView<ImageView>(R.id.ivLabel)
            .loadGif(R.mipmap.home_label_fire)
    }
}
