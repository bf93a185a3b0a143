/*
 * Binds Rank entries for the wealth ranking into the same row layout the charm list uses, changing
 * which level view is visible. The text comes from the entry's wealth fields, and a LevelView
 * draws the level badge from the wealth level and image.
 */
package com.lorlara.dolphin.ui.home

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.common.extension.loadGif
import com.lorlara.common.widget.LevelView
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.home.Rank

class TreasureRankAdapter internal constructor(
    private val provider: TreasureAdapterProvider,
    layoutId: Int
) : BaseQuickAdapter<Rank, BaseViewHolder>(layoutId) {
    override fun convert(holder: BaseViewHolder, item: Rank) {
        // Here tvCharm holds the wealth value. tvUserLevel is still filled in but hidden while
        // treasureLevel is shown. Both visibilities are set on every bind, so the shared layout
        // stays consistent. Position 0 shows index 4.
        holder
            // List rows start after the top three places
            .setText(R.id.tvIndex, (holder.adapterPosition + 4).toString())
            .setText(R.id.tvUserLevel, provider.fragment.getString(R.string.level_format, item.user_info?.wealth?.level))
            .setText(R.id.tvUserName, item.user_info?.name)
            .setText(R.id.tvUserGender, item.user_info?.age)
            .setText(R.id.tvCharm, item.wealth)
            .setText(R.id.tvUserID, provider.fragment.getString(R.string.mine_id_format, item.user_info?.code?.code))
            .setVisible(R.id.tvUserLevel, false)
            .setVisible(R.id.treasureLevel, true)
            .setBackgroundResource(
                R.id.tvUserGender,
                if (item.user_info?.sex == "1") R.mipmap.man_age else R.mipmap.woman_age
            )
        item.user_info?.avatar?.let {
            holder.getView<ImageView>(R.id.tvUserAvatar).loadCircleImage(it)
        }
        // The level and image are passed even when they are null, and LevelView receives them as
        // they are.
        holder.getView<LevelView>(R.id.treasureLevel)
            .setLevel(
                item.user_info?.wealth?.level,
                item.user_info?.wealth?.image
            )
        holder.getView<ImageView>(R.id.tvCharmFunLogo).loadGif(R.mipmap.home_label_fire)
    }
}
