/*
 * Binds each withdrawal record row to its amount, date and status text, with load-more support
 * mixed in from the list library.
 */
package com.lorlara.dolphin.ui.mine.earnings

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.mine.earnings.WithdrawRecord

class WithdrawRecordAdapter(layoutResId: Int) : BaseQuickAdapter<WithdrawRecord, BaseViewHolder>(layoutResId),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: WithdrawRecord) {
        // setText returns the holder, so the calls chain and end by fetching the status view for
        // styling; the status colour is black for every status.
        val tvStatus = holder.setText(R.id.tvAmount, item.amount)
            .setText(R.id.timestamp, item.date)
            .getView<TextView>(R.id.tvStatus)
        tvStatus.text = item.status
        tvStatus.setTextColor(ContextCompat.getColor(tvStatus.context, R.color.black))
    }
}
