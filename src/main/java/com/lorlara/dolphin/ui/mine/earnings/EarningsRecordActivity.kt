/*
 * Shows the user's earnings records as a paged list. initData asks the view model for the first
 * batch. The load-more listener set in initUI asks for each later batch. The observer in
 * initViewModel merges every batch that arrives into the adapter, which the RecyclerView then
 * redraws.
 */
package com.lorlara.dolphin.ui.mine.earnings

import android.content.Context
import android.content.Intent
import androidx.activity.viewModels
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.extension.singleTop
import com.lorlara.common.widget.TitleBar
import com.lorlara.dolphin.R
import com.lorlara.dolphin.viewmodel.EarningsViewModel
import androidx.recyclerview.widget.RecyclerView

class EarningsRecordActivity :
    ViewModelActivity<EarningsViewModel>(R.layout.activity_recycler_view) {

    /**
     * The adapter is created along with the activity, so it already exists when initUI attaches
     * it. The observer writes into its data list directly.
     */
    private val mAdapter = EarningsRecordAdapter(R.layout.item_earnings_record)

    override val viewModel: Lazy<EarningsViewModel> = viewModels()

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(
                Intent(context, EarningsRecordActivity::class.java).singleTop()
            )
        }
    }

    override fun initUI() {
        with(findViewById<TitleBar>(R.id.titleBar)) {
            setTitleTextContent("收益记录")
        }
        with(findViewById<RecyclerView>(R.id.recyclerView)) {
            mAdapter.run {
                loadMoreModule.setOnLoadMoreListener { loadData(false) }
            }
            adapter = mAdapter
        }
    }

    override fun initData() {
        loadData(true)
    }

    /**
     * refresh is true only for the request from initData. The load-more listener passes false, and
     * the flag reaches incomeRecord unchanged.
     */
    private fun loadData(refresh: Boolean) {
        viewModel.value.incomeRecord(refresh)
    }

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.recordLiveData.observe(this) {
            mAdapter.run {
                // The list is cleared only while the view model's page reads 0. Any other page
                // value appends the batch after the rows already shown.
                if (viewModel.value.page == 0) data.clear()
                data.addAll(it)
                // A full page of 10 means more records may follow
                loadMoreModule.isEnableLoadMore = it.size == 10
                // This resets the load-more state so the footer can trigger again.
                // notifyDataSetChanged is needed because data was edited in place without per-item
                // notifications.
                loadMoreModule.loadMoreComplete()
                notifyDataSetChanged()
            }
        }
    }
}
