/*
 * Binds each Rank entry to a charm-ranking row, taking its text from the entry's user info and
 * charm value. Formatted strings come from the provider's fragment, and the avatar and fire logo
 * are loaded into image views.
 */
package com.lorlara.dolphin.ui.home

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.common.extension.loadGif
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.home.Rank

class CharmRankAdapter internal constructor(
    private val provider: CharmAdapterProvider,
    layoutId: Int
) : BaseQuickAdapter<Rank, BaseViewHolder>(layoutId) {
    override fun convert(holder: BaseViewHolder, item: Rank) {
        // Position 0 shows index 4 and position 5 shows 9. A sex value of "1" selects man_age, and
        // any other value, including null, selects woman_age. Each bind shows tvUserLevel and
        // hides treasureLevel.
        holder
            // List rows start after the top three places
            .setText(R.id.tvIndex, (holder.adapterPosition + 4).toString())
            .setText(R.id.tvUserLevel, provider.fragment.getString(R.string.level_format, item.user_info?.charm?.level))
            .setText(R.id.tvUserName, item.user_info?.name)
            .setText(R.id.tvUserGender, item.user_info?.age)
            .setText(R.id.tvCharm, item.charm)
            .setText(R.id.tvUserID, provider.fragment.getString(R.string.mine_id_format, item.user_info?.code?.code))
            .setVisible(R.id.tvUserLevel, true)
            .setVisible(R.id.treasureLevel, false)
            .setBackgroundResource(
                R.id.tvUserGender,
                if (item.user_info?.sex == "1") R.mipmap.man_age else R.mipmap.woman_age
            )
        // The avatar loads only when both user_info and avatar are non-null.
        item.user_info?.avatar?.let {
            holder.getView<ImageView>(R.id.tvUserAvatar).loadCircleImage(it)
        }
        holder.getView<ImageView>(R.id.tvCharmFunLogo).loadGif(R.mipmap.home_label_fire)
    }
}
