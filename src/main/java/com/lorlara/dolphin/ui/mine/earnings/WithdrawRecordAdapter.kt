package com.lorlara.dolphin.ui.mine.earnings

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.dolphin.R

class WithdrawRecordAdapter(layoutResId: Int) : BaseQuickAdapter<String, BaseViewHolder>(layoutResId),
    LoadMoreModule {
    override fun convert(holder: BaseViewHolder, item: String) {
        val tvStatus = holder.setText(R.id.tvAmount, "+ 10000.00")
            .setText(R.id.timestamp, "2019-10-12 18:00:00")
            .getView<TextView>(R.id.tvStatus)
        tvStatus.text = "已打款"
        tvStatus.setTextColor(ContextCompat.getColor(tvStatus.context, R.color.black))
    }
}
