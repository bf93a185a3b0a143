/*
 * Lists ledger rows in a vertical list. initData asks AccompanyViewModel for the funding details,
 * and each page that arrives on capitalDetailsPageLiveData replaces the adapter's whole list. Each
 * row shows the entry's remark, creation time and amount exactly as given, with no formatting or
 * parsing.
 */
package com.lorlara.dolphin.ui.accompany

import android.content.Context
import android.content.Intent
import androidx.activity.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.extension.singleTop
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.mine.CapitalDetails
import com.lorlara.dolphin.viewmodel.AccompanyViewModel

/**
 * 资金明细: the companion's balance ledger, one row per change (remark, time, amount).
 */
class CapitalDetailsActivity : ViewModelActivity<AccompanyViewModel>(R.layout.activity_capital_details) {

    companion object {
        fun open(context: Context) {
            context.startActivity(Intent(context, CapitalDetailsActivity::class.java).singleTop())
        }
    }

    override val viewModel: Lazy<AccompanyViewModel> = viewModels()

    private val capitalAdapter =
        object : BaseQuickAdapter<CapitalDetails, BaseViewHolder>(R.layout.item_capital_details) {
            override fun convert(holder: BaseViewHolder, item: CapitalDetails) {
                holder.setText(R.id.tvCapitalRemark, item.remark)
                    .setText(R.id.tvCapitalTime, item.created_at)
                    .setText(R.id.tvCapitalAmount, item.amount)
            }
        }

    override fun initUI() {
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@CapitalDetailsActivity)
            adapter = capitalAdapter
        }
    }

    override fun initData() {
        viewModel.value.getFundingDetails()
    }

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.capitalDetailsPageLiveData.observe(this) {
            // A null page or null data list reaches setNewInstance as null, which BaseQuickAdapter
            // takes as an empty list. Every emission replaces the rows rather than appending, so
            // this screen does no paging.
            capitalAdapter.setNewInstance(it?.data?.toMutableList())
        }
    }
}
