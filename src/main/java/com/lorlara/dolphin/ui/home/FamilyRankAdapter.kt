/*
 * Binds FamilyRank entries to rank rows showing the family name, member count, family level and
 * influence. Formatted strings come from the provider's fragment, and the family image fills the
 * avatar view.
 */
package com.lorlara.dolphin.ui.home

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.home.FamilyRank

class FamilyRankAdapter internal constructor(
    private val provider: FamilyAdapterProvider,
    layoutId: Int
) : BaseQuickAdapter<FamilyRank, BaseViewHolder>(layoutId) {
    /**
     * Position 2 shows index 6. A null family_info still binds the row and passes null name and
     * level values.
     */
    override fun convert(holder: BaseViewHolder, item: FamilyRank) {
        // List rows start after the top three places
        holder.setText(R.id.tvIndex, (holder.adapterPosition + 4).toString())
            .setText(R.id.tvUserName, item.family_info?.name)
            .setText(R.id.tvUserID, provider.fragment.getString(R.string.people_format, item.population))
            .setText(R.id.tvDesc, provider.fragment.getString(R.string.family_level_format, item.family_info?.level_info?.level))
            .setText(R.id.tvInfluence, item.influence)
        // The image value is passed to the loader unchanged, with no base URL added.
        item.family_info?.image?.let {
            holder.getView<ImageView>(R.id.tvUserAvatar).loadCircleImage(it)
        }
    }
}
