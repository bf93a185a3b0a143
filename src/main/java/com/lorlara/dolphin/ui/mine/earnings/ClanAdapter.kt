/*
 * Binds each ClanRecord row to its income, shown after a plus sign, and its date. The
 * LoadMoreModule interface supplies the loadMoreModule that ClanActivity uses for paging.
 */
package com.lorlara.dolphin.ui.mine.earnings

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.mine.earnings.ClanRecord

class ClanAdapter(layoutResId: Int) : BaseQuickAdapter<ClanRecord, BaseViewHolder>(layoutResId), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: ClanRecord) {
        holder.setText(R.id.income, "+ ${item.income}")
            .setText(R.id.time, item.date)
    }
}
