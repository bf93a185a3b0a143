/*
 * Shows clan income records as a list that loads more pages, backed by EarningsViewModel. initData
 * asks for the first page with an empty date. Each later page passes the date of the last loaded
 * record. Results arrive on clanLiveData, and the view model's page value decides whether they
 * replace or extend the list. Tapping a row opens ClanDetailActivity for that row's date.
 */
package com.lorlara.dolphin.ui.mine.earnings

import android.content.Context
import android.content.Intent
import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.extension.singleTop
import com.lorlara.common.widget.TitleBar
import com.lorlara.dolphin.R
import com.lorlara.dolphin.viewmodel.EarningsViewModel

/**
 * 家族收益
 *
 */
class ClanActivity : ViewModelActivity<EarningsViewModel>(R.layout.activity_recycler_view) {

    private val mAdapter = ClanAdapter(R.layout.item_earnings_clan)
    override val viewModel: Lazy<EarningsViewModel> = viewModels()

    override fun initUI() {
        val titleBar = findViewById<TitleBar>(R.id.titleBar)
        titleBar.setTitleTextContent("家族收益")

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        mAdapter.apply {
            // Rows with no date cannot be opened, because the detail screen needs a date.
            setOnItemClickListener { _, _, position ->
                val date = data[position].date
                if (date != null) {
                    ClanDetailActivity.startActivity(this@ClanActivity, date)
                }
            }
            loadMoreModule.setOnLoadMoreListener {
                // The date of the last loaded record is the cursor for the next page request.
                val date = data.last().date
                if (date != null) {
                    loadData(false, date)
                }
            }
        }
        recyclerView.adapter = mAdapter
    }

    override fun initData() {
        loadData(true, "")
    }

    fun loadData(refresh: Boolean, date: String) {
        viewModel.value.getFamilyIncome(refresh, date)
    }

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.clanLiveData.observe(this) {
            mAdapter.apply {
                // Page 0 means a refresh, so old rows are dropped before the new batch is added.
                if (viewModel.value.page == 0) {
                    data.clear()
                }
                // The backing list is changed directly, so the notifyDataSetChanged call below is
                // what redraws the list.
                data.addAll(it)
                // Only a full page of 20 suggests more records remain
                loadMoreModule.isEnableLoadMore = it.size == 20
                loadMoreModule.loadMoreComplete()
                notifyDataSetChanged()
            }
        }
    }

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, ClanActivity::class.java).singleTop())
        }
    }
}
