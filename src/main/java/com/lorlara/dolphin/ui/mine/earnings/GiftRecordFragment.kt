/*
 * Shows one tab's gift records as a paged list with pull-to-refresh turned off. newInstance stores
 * the tab position in the arguments, and initUI reads it back. Every request then passes that
 * position to userGiftRecord along with a refresh flag. Batches arriving on giftLiveData are
 * cleared or appended into the adapter, and load more stays enabled only after a full page.
 */
package com.lorlara.dolphin.ui.mine.earnings

import android.os.Bundle
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.common.base.ViewModelFragment
import com.lorlara.dolphin.R
import com.lorlara.dolphin.viewmodel.EarningsViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class GiftRecordFragment : ViewModelFragment<EarningsViewModel>(R.layout.fragment_recycler_view) {

    companion object {
        /**
         * The position stored under EXTRA_KEY chooses which record list this page loads. Creating
         * the fragment any other way leaves the key absent.
         */
        fun newInstance(position: Int): GiftRecordFragment {
            val fragment = GiftRecordFragment()
            val bundle = Bundle()
            bundle.putInt("EXTRA_KEY", position)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * viewModels() scopes the view model to this fragment, so each tab page has its own instance
     * and its own page value.
     */
    override val viewModel: Lazy<EarningsViewModel> = viewModels()
    private var mAdapter: GiftRecordAdapter? = GiftRecordAdapter(R.layout.item_earnings_gift)
    /**
     * This starts at 0 but is overwritten in initUI. With no arguments it becomes null, and
     * loadData then sends no request.
     */
    private var position: Int? = 0

    override fun initUI() {
        position = arguments?.getInt("EXTRA_KEY")

        // With refresh disabled, requests come only from initData and from load more.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableRefresh(false)
        initRecyclerView()
    }

    private fun initRecyclerView() {
        // Reaching the end of the list asks for the next page.
        mAdapter?.loadMoreModule?.setOnLoadMoreListener { loadData(false) }
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .adapter = mAdapter
    }

    override fun initData() {
        loadData(true)
    }

    private fun loadData(refresh: Boolean) {
        position?.let {
            viewModel.value.userGiftRecord(refresh, it)
        }

    }

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.giftLiveData.observe(this) {
            mAdapter?.run {
                // The list is cleared only while the view model's page is 0. Any other page value
                // appends the batch.
                if (viewModel.value.page == 0) data.clear()
                data.addAll(it)
                // A full page of 10 means more records may follow
                loadMoreModule.isEnableLoadMore = it.size == 10
                loadMoreModule.loadMoreComplete()
                notifyDataSetChanged()
            }
        }
    }
}
