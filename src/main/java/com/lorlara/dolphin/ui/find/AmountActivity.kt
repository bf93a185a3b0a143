/*
 * Shows a list of dated amount records from the shared FindOtherViewModel and lets the user open
 * GiftActivity for a record's date. Loading goes through roomFundsRecord, and results come back
 * through amountLiveData, whose observer replaces the adapter's whole list. Each row binds only
 * the record's date and amount text.
 */
package com.lorlara.dolphin.ui.find

import android.content.Context
import android.content.Intent
import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.extension.singleTop
import com.lorlara.common.widget.TitleBar
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.find.AmountInfo
import com.lorlara.dolphin.viewmodel.FindOtherViewModel

class AmountActivity : ViewModelActivity<FindOtherViewModel>(R.layout.activity_recycler_view) {

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(singleTop(Intent(context, AmountActivity::class.java)))
        }
    }

    private val mAdapter = object :
        BaseQuickAdapter<AmountInfo, BaseViewHolder>(R.layout.item_find_amount) {
        override fun convert(holder: BaseViewHolder, item: AmountInfo) {
            holder.setText(R.id.tvDate, item.date)
                .setText(R.id.tvAmount, item.amount)
        }
    }

    override val viewModel: Lazy<FindOtherViewModel> = viewModels<FindOtherViewModel>()

    override fun initUI() {
        val titleBar: TitleBar = findViewById(R.id.titleBar)
        titleBar.setTitleTextContent("房间流水")

        initRecyclerView()
    }

    override fun initData() {
        // Every load in this file passes true, so the view model is always asked for a refreshed
        // first set rather than an appended one.
        loadData(true)
    }

    private fun loadData(refresh: Boolean) {
        viewModel.value.roomFundsRecord(refresh)
    }

    private fun initRecyclerView() {
        val recyclerView: RecyclerView = findViewById(R.id.recyclerView)
        // Rows whose date is null ignore taps, so GiftActivity is only started with a real date.
        mAdapter.setOnItemClickListener { _, _, position ->
            val date = mAdapter.data[position].date
            if (date != null) {
                GiftActivity.startActivity(this@AmountActivity,date)
            }
        }
        recyclerView.adapter = mAdapter
    }

    override fun initViewModel() {
        super.initViewModel()
        // Each emission swaps in a fresh mutable copy of the list, so the adapter never mutates
        // the LiveData's own list; a null emission is passed on as null.
        viewModel.value.amountLiveData.observe(this) { mAdapter.setNewInstance(it?.toMutableList()) }
    }
}
