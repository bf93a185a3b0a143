/*
 * Binds each earnings record to a row that shows its price after a plus sign and its add_time text
 * as given.
 */
package com.lorlara.dolphin.ui.mine.earnings

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.mine.earnings.EarningRecord

/**
 * Implementing LoadMoreModule provides the loadMoreModule that the activity uses to page.
 */
class EarningsRecordAdapter(layoutResId: Int) :
    BaseQuickAdapter<EarningRecord, BaseViewHolder>(layoutResId),
    LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: EarningRecord) {
        holder.setText(R.id.tvPrice, "+ ${item.price}")
            .setText(R.id.tvTime, item.add_time)
    }
}
