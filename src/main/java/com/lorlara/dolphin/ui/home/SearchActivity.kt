/*
 * Runs room searches through SearchViewModel and shows the results from the view model's own
 * roomList. A keyboard search or a history tap trims the key, stores it as history, swaps the
 * history panel for the results and starts a fresh first page. Pull-to-refresh and load-more
 * repeat the last key. listStatusLiveData says whether a restart or an appended page arrived, and
 * isPswLiveData chooses between the password popup and entering the room.
 */
package com.lorlara.dolphin.ui.home

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.extension.loadRoundImage
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.ListStatusParams
import com.lorlara.dolphin.entity.home.History
import com.lorlara.dolphin.entity.home.Search
import com.lorlara.dolphin.popup.IsPasswordPopupWindow
import com.lorlara.dolphin.ui.room.AnchorRoomActivity
import com.lorlara.dolphin.viewmodel.SearchViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * Searches rooms by name or room ID. Before a search the recent keys show, newest first; a tap on
 * one searches it again. A tap on a room enters it, asking for the password when it has one.
 */
class SearchActivity : ViewModelActivity<SearchViewModel>(R.layout.activity_search) {

    override val viewModel: Lazy<SearchViewModel> = viewModels()

    /**
     * The last accepted key. It is empty until the first search, and refresh and load-more reuse
     * it so they page the same query.
     */
    private var searchKey = ""

    private val historyAdapter =
        object : BaseQuickAdapter<History, BaseViewHolder>(R.layout.item_search_history) {
            override fun convert(holder: BaseViewHolder, item: History) {
                holder.setText(R.id.tvHistory, item.searchKey)
            }
        }

    private val roomAdapter =
        object : BaseQuickAdapter<Search, BaseViewHolder>(R.layout.item_search_room), LoadMoreModule {
            override fun convert(holder: BaseViewHolder, item: Search) {
                holder.setText(R.id.tvName, item.name)
                    .setText(R.id.tvID, getString(R.string.mine_id_format, item.code ?: item.wy_room_id))
                    .setText(R.id.tvOwner, item.user?.name)
                    .setText(R.id.tvTag, item.tag_name)
                    .setText(R.id.tvHeat, getString(R.string.search_heat_format, item.heat ?: "0"))
                item.cover?.let { holder.getView<ImageView>(R.id.ivCover).loadRoundImage(it, 8) }
            }
        }

    private val isPasswordPopupWindow: IsPasswordPopupWindow by lazy {
        IsPasswordPopupWindow(this) {}
    }

    override fun initUI() {
        val etSearch = findViewById<EditText>(R.id.etSearch)
        etSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(etSearch.text.toString())
                true
            } else {
                false
            }
        }
        findViewById<TextView>(R.id.tvCancel).setOnClickListener { finish() }

        findViewById<RecyclerView>(R.id.rvHistory).adapter = historyAdapter
        historyAdapter.setOnItemClickListener { _, _, position ->
            val key = historyAdapter.data[position].searchKey
            // The key is written back into the box with the cursor at its end, so the box shows
            // what searchKey will hold.
            etSearch.setText(key)
            etSearch.setSelection(key.length)
            search(key)
        }

        findViewById<RecyclerView>(R.id.rvSearch).adapter = roomAdapter
        // The adapter wraps the view model's list once. After this the observers only send notify
        // calls, so that list must change in place.
        roomAdapter.setNewInstance(viewModel.value.roomList)
        roomAdapter.loadMoreModule.setOnLoadMoreListener {
            viewModel.value.search(searchKey, false)
        }
        roomAdapter.setOnItemClickListener { _, _, position ->
            roomAdapter.data[position].wy_room_id?.let { viewModel.value.isPassword(it) }
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            viewModel.value.search(searchKey, true)
        }
    }

    override fun initData() {
        viewModel.value.getHistoryList()
    }

    /**
     * A blank key is refused; any other key is remembered with the time it was searched.
     */
    private fun search(key: String) {
        val trimmed = key.trim()
        if (trimmed.isEmpty()) {
            showMessage(R.string.search_empty)
            return
        }
        searchKey = trimmed
        // Stamped with the current time in milliseconds, so the descending sort in the history
        // observer puts it first.
        viewModel.value.addHistory(History(trimmed, System.currentTimeMillis()))
        findViewById<LinearLayout>(R.id.viewHistory).visibility = View.GONE
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).visibility = View.VISIBLE
        // true asks for a fresh first page, like the refresh listener does, while load-more passes
        // false.
        viewModel.value.search(trimmed, true)
    }

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.historyLiveData.observe(this) {
            // Newest first; the view model keeps the list oldest first.
            historyAdapter.setNewInstance(it.sortedByDescending { history -> history.search_at }.toMutableList())
        }
        viewModel.value.listStatusLiveData.observe(this) {
            when (it.type) {
                ListStatusParams.TYPE.RESTART -> {
                    // A restart stops the spinner with the fetch result and redraws every row,
                    // since the whole list may have changed.
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(it.fetchSuccess)
                    roomAdapter.notifyDataSetChanged()
                }
                ListStatusParams.TYPE.LOAD_MORE -> {
                    if (!it.fetchSuccess) {
                        roomAdapter.loadMoreModule.loadMoreFail()
                        // A failed page marks load-more as failed and returns early, skipping the
                        // hasMore step below.
                        return@observe
                    }
                    // Only the appended range is announced. With 20 rows and a new page of 10,
                    // startPosition is 20 and size is 10.
                    roomAdapter.notifyItemRangeInserted(it.startPosition, it.size)
                }
                else -> {
                }
            }
            // After any successful fetch, load-more stays open when hasMore is true and ends
            // otherwise. A failed restart leaves load-more as it was.
            if (it.fetchSuccess) {
                if (it.hasMore) {
                    roomAdapter.loadMoreModule.loadMoreComplete()
                } else {
                    roomAdapter.loadMoreModule.loadMoreEnd()
                }
            }
        }
        viewModel.value.isPswLiveData.observe(this) {
            // Rooms with a password go through the popup with their room ID set first. Other rooms
            // open AnchorRoomActivity at once.
            if (it.is_password) {
                isPasswordPopupWindow.setRoomId(it.wy_room_id.toString())
                isPasswordPopupWindow.showPopupWindow()
            } else {
                AnchorRoomActivity.start(this, it.wy_room_id.toString(), "")
            }
        }
    }
}
