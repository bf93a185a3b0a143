/*
 * Shows a paged list of rooms from HomeViewModel, with pull-to-refresh. initUI connects the
 * refresh and load-more listeners to viewModel.homeList and gives the adapter the view model's
 * roomList. initData then asks for the first page. initViewModel watches listStatusLiveData to end
 * the refresh or load-more state and tell the adapter which rows changed. The adapter reads the
 * view model's list directly, so the observer only sends change notifications and copies no items.
 */
package com.lorlara.dolphin.ui.home

import android.content.Context
import android.content.Intent
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.extension.loadGif
import com.lorlara.common.extension.loadRoundImage
import com.lorlara.common.extension.singleTop
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.ListStatusParams
import com.lorlara.dolphin.entity.home.HomeRoom
import com.lorlara.dolphin.viewmodel.HomeViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class HotRoomActivity : ViewModelActivity<HomeViewModel>(R.layout.activity_hot_room) {

    companion object {
        fun start(context: Context) {
            context.startActivity(singleTop(Intent(context, HotRoomActivity::class.java)))
        }
    }

    override val viewModel: Lazy<HomeViewModel> = viewModels<HomeViewModel>()

    /**
     * Binds one HomeRoom per row, and LoadMoreModule supplies the loadMoreModule used for paging
     * further down.
     */
    private val roomAdapter = object : BaseQuickAdapter<HomeRoom, BaseViewHolder>(R.layout.item_home_room), LoadMoreModule {
        override fun convert(holder: BaseViewHolder, item: HomeRoom) {
            holder.setText(R.id.tvRoomTitle, item.name)
                .setText(R.id.tvHomeLabel, item.tag_name)
                .setText(R.id.tvHomeID, item.code)
                .setText(R.id.tvHomeFire, item.heat)
            // A null cover becomes an empty string, so the image loader always gets a non-null
            // value.
            holder.getView<ImageView>(R.id.ivRoomAvatar).loadRoundImage(item.cover ?: "", 8)
            holder.getView<ImageView>(R.id.ivHomeLabelFire).loadGif(R.mipmap.home_label_fire)
        }
    }

    override fun initUI() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // Pull-to-refresh repeats the first-load call with true, while load-more passes false.
            viewModel.value.homeList("1", true)
        }
        findViewById<RecyclerView>(R.id.rvResult).apply {
            layoutManager = LinearLayoutManager(this@HotRoomActivity)
            adapter = roomAdapter
        }
        // The adapter holds the view model's own roomList, which the view model fills.
        roomAdapter.setNewInstance(viewModel.value.roomList)
        roomAdapter.loadMoreModule.setOnLoadMoreListener {
            viewModel.value.homeList("1", false)
        }
    }

    override fun initData() {
        super.initData()
        viewModel.value.homeList("1", true)
    }

    override fun initViewModel() {
        super.initViewModel()
        // A failed fetch only stops the matching refresh or load-more state and leaves the rows as
        // they are.
        viewModel.value.listStatusLiveData.observe(this, Observer {
            if (!it.fetchSuccess) {
                if (it.type == ListStatusParams.TYPE.RESTART) findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
                else if (it.type == ListStatusParams.TYPE.LOAD_MORE) roomAdapter.loadMoreModule.loadMoreFail()
            } else {
                when (it.type) {
                    ListStatusParams.TYPE.RESTART -> {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                        // A restart may have replaced the whole list, so every row is redrawn.
                        roomAdapter.notifyDataSetChanged()
                    }
                    ListStatusParams.TYPE.LOAD_MORE -> {
                        // With no more pages, loadMoreEnd hides its end footer when the list holds
                        // fewer than 10 rooms: 7 rooms show no footer, while 23 rooms show the
                        // end-of-list footer.
                        if (it.hasMore) roomAdapter.loadMoreModule.loadMoreComplete() else roomAdapter.loadMoreModule.loadMoreEnd(viewModel.value.roomList.size < 10)
                        // Only the appended range is announced, so startPosition 20 with size 10
                        // refreshes rows 20 to 29.
                        roomAdapter.notifyItemRangeInserted(it.startPosition, it.size)
                    }
                    else -> Unit
                }
            }
        })
    }
}
