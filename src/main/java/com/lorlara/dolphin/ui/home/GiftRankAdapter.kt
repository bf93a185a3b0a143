/*
 * Binds Gift entries to rank rows that show the sender's user details next to the gift's count,
 * name and picture. The provider's fragment formats the strings, and the avatar and gift image are
 * each loaded only when present.
 */
package com.lorlara.dolphin.ui.home

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.common.config.Constant
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.home.Gift

class GiftRankAdapter internal constructor(
    private val provider: GiftAdapterProvider,
    layoutId: Int
) : BaseQuickAdapter<Gift, BaseViewHolder>(layoutId) {
    /**
     * Position 1 shows index 5. The gender badge is man_age only when sex equals "1"; any other
     * value, including null, gives woman_age.
     */
    override fun convert(holder: BaseViewHolder, item: Gift) {
        // List rows start after the top three places
        holder.setText(R.id.tvIndex, (holder.adapterPosition + 4).toString())
            .setText(R.id.tvUserName, item.user_info?.name)
            .setText(R.id.tvUserGender, item.user_info?.age)
            .setText(R.id.tvCount, provider.fragment.getString(R.string.num_format, item.gift_num))
            .setText(R.id.tvUserID, provider.fragment.getString(R.string.mine_id_format, item.user_info?.code?.code))
            .setBackgroundResource(
                R.id.tvUserGender,
                if (item.user_info?.sex == "1") R.mipmap.man_age else R.mipmap.woman_age
            )
            .setText(R.id.tvDesc, provider.fragment.getString(R.string.king_format, item.name))
        // Avatar values are passed to the loader as they are.
        item.user_info?.avatar?.let {
            holder.getView<ImageView>(R.id.tvUserAvatar).loadCircleImage(it)
        }
        // The gift image is joined to Constant.baseUrl by plain concatenation, so the value must
        // be a path and not a full URL.
        item.image?.let {
            holder.getView<ImageView>(R.id.tvGiftImage).loadCircleImage(Constant.baseUrl + it)
        }
    }
}
