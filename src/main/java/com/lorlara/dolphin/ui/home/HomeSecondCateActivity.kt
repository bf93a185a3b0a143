/*
 * Shows one tag's second-level category screen, with a recommended-room grid and a paged live-room
 * list, both fed by HomeViewModel. The tag title and id arrive as intent extras set by start.
 * initData loads the first page, and load-more and pull-to-refresh call homeList again with the
 * same tag id. The room adapter is bound once to the view model's roomList, so list changes come
 * from the view model and the activity only sends notify calls when listStatusLiveData reports.
 * Tapping any room first calls isPassword, and isPswLiveData then decides between the password
 * popup and opening the room.
 */
package com.lorlara.dolphin.ui.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.extension.getPx
import com.lorlara.common.extension.loadGif
import com.lorlara.common.extension.loadRoundImage
import com.lorlara.common.extension.newTask
import com.lorlara.common.extension.singleTop
import com.lorlara.common.widget.GridItemDecoration
import com.lorlara.common.widget.TitleBar
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.ListStatusParams
import com.lorlara.dolphin.entity.home.HomeRoom
import com.lorlara.dolphin.popup.IsPasswordPopupWindow
import com.lorlara.dolphin.ui.room.AnchorRoomActivity
import com.lorlara.dolphin.viewmodel.HomeViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class HomeSecondCateActivity : ViewModelActivity<HomeViewModel>(R.layout.activity_home_second_cate) {

    override val viewModel: Lazy<HomeViewModel> = viewModels()

    companion object {
        private const val EXTRA_KEY = "key"
        private const val EXTRA_ID = "id"
        fun start(context: Context, title: String?, tagId: String) {
            val intent = Intent(context, HomeSecondCateActivity::class.java)
                //标签名称
                .putExtra(EXTRA_KEY, title)
                //标签id
                .putExtra(EXTRA_ID, tagId)
                .singleTop()

            // A non-Activity context has no task to launch into, so the intent gets newTask before
            // it is started.
            if (context !is Activity) {
                intent.newTask()
            }

            context.startActivity(intent)
        }
    }

    //推荐列表
    private val recommendAdapter = object : BaseQuickAdapter<HomeRoom, BaseViewHolder>(R.layout.item_second_cate_recommend) {
        override fun convert(holder: BaseViewHolder, item: HomeRoom) {
            holder.setText(R.id.tvRecommendFire, item.heat)
                .setText(R.id.tvRoomName, item.tag_name)
            val ivCover = holder.getView<ImageView>(R.id.ivRecommendCover)
            // A null cover becomes an empty string, and the image is drawn with corner radius 8.
            ivCover.loadRoundImage(item.cover ?: "", 8)
        }
    }

    //直播间列表
    private val roomAdapter = object : BaseQuickAdapter<HomeRoom, BaseViewHolder>(R.layout.item_home_second_cate_room),
        LoadMoreModule {
        override fun convert(holder: BaseViewHolder, item: HomeRoom) {
            holder.setText(R.id.tvRoomTitle, item.name)
                .setText(R.id.tvRoomName, item.tag_name)
                .setText(R.id.tvHomeID, item.code)
                .setText(R.id.tvHomeFire, item.heat)

            val ivImage = holder.getView<ImageView>(R.id.ivRoomAvatar)
            ivImage.loadRoundImage(item.cover ?: "", 8)

            val ivState = holder.getView<ImageView>(R.id.ivHomeState)
            // Every row shows the same fire GIF, whatever the item holds.
            ivState.loadGif(R.mipmap.home_label_fire)
        }
    }

    //密码弹窗
    val isPasswordPopupWindow: IsPasswordPopupWindow by lazy {
        IsPasswordPopupWindow(this@HomeSecondCateActivity) {
        }
    }


    override fun initUI() {
        //排行
        findViewById<TextView>(R.id.tvRank).setOnClickListener {
            val intent = Intent(this, HomeRankActivity::class.java).singleTop()
            startActivity(intent)
        }
        //搜索
        findViewById<TextView>(R.id.tvSearch).setOnClickListener {
            val intent = Intent(this, SearchActivity::class.java).singleTop()
            startActivity(intent)
        }

        // The title comes from the key extra and can be null, because start accepts a null title.
        findViewById<TitleBar>(R.id.titleSecond).setTitleTextContent(intent.getStringExtra(EXTRA_KEY))
        //推荐
        val rvRecommend = findViewById<RecyclerView>(R.id.rvRecommend)
        rvRecommend.addItemDecoration(GridItemDecoration(15.getPx(), 15.getPx()))
        rvRecommend.adapter = recommendAdapter
        // The click only asks the view model whether the room is password protected; navigation
        // happens later in the isPswLiveData observer.
        recommendAdapter.setOnItemClickListener { _, _, position ->
            viewModel.value.isPassword(recommendAdapter.data[position].wy_room_id.toString())
        }

        //直播间列表
        val rvRoom = findViewById<RecyclerView>(R.id.rvRoom)
        rvRoom.adapter = roomAdapter
        roomAdapter.setOnItemClickListener { _, _, position ->
            viewModel.value.isPassword(roomAdapter.data[position].wy_room_id.toString())
        }
        // The adapter is given the view model's roomList itself, so rooms that the view model adds
        // to that list appear after the notify calls in the status observer.
        roomAdapter.setNewInstance(viewModel.value.roomList)
        roomAdapter.loadMoreModule.setOnLoadMoreListener {
            // If the id extra is missing, load-more does nothing and its footer is never finished.
            intent.getStringExtra(EXTRA_ID)?.let { tagId ->
                viewModel.value.homeList(tagId, false)
            }
        }

        //刷新
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // Refresh reruns initData, so it reloads the first page with the restart flag.
            initData()
        }
    }

    override fun initData() {

        intent.getStringExtra(EXTRA_ID)?.let {
            // The true flag marks a restart load, which is reported as RESTART; load-more passes
            // false and is reported as LOAD_MORE.
            viewModel.value.homeList(it, true)
        }
    }

    override fun initViewModel() {
        super.initViewModel()
        //推荐列表
        viewModel.value.recommendLiveData.observe(this) {
            // toMutableList gives the recommend adapter its own copy of the received list.
            recommendAdapter.setNewInstance(it?.toMutableList())
        }

        //直播间列表
        viewModel.value.listStatusLiveData.observe(this) {
            val fetchSuccess = it.fetchSuccess

            // On failure only the matching indicator is stopped, and the adapter's data is left as
            // it was.
            if (!fetchSuccess) {
                when (it.type) {
                    ListStatusParams.TYPE.RESTART -> {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
                    }

                    ListStatusParams.TYPE.LOAD_MORE -> {
                        roomAdapter.loadMoreModule.loadMoreFail()
                    }
                    else -> {}
                }
            } else {
                when (it.type) {
                    ListStatusParams.TYPE.RESTART -> {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                        // A restart replaces the first page, so the whole list is redrawn instead
                        // of a range.
                        roomAdapter.notifyDataSetChanged()
                    }

                    ListStatusParams.TYPE.LOAD_MORE -> {

                        if (it.hasMore) {
                            roomAdapter.loadMoreModule.loadMoreComplete()
                        } else {
                            // When no pages remain, a short list passes true to loadMoreEnd, which
                            // hides the end footer. For example, 7 loaded rooms hide the footer,
                            // while 25 rooms show the no-more footer.
                            if (viewModel.value.roomList.size < 10) {
                                roomAdapter.loadMoreModule.loadMoreEnd(true)
                            } else {
                                roomAdapter.loadMoreModule.loadMoreEnd()
                            }
                        }
                        // startPosition and size describe the block appended to roomList. For
                        // example, start 20 and size 10 insert rows 20 to 29.
                        roomAdapter.notifyItemRangeInserted(it.startPosition, it.size)
                    }

                    else -> {

                    }
                }
            }
        }

        //是否显示密码弹窗,进入直播间
        viewModel.value.isPswLiveData.observe(this) {

            // A protected room opens the popup with its id, and an open room goes straight to
            // AnchorRoomActivity with an empty third argument.
            if (it.is_password) {
                isPasswordPopupWindow.setRoomId(it.wy_room_id.toString())
                isPasswordPopupWindow.showPopupWindow()
            } else {
                AnchorRoomActivity.start(this, it.wy_room_id.toString(), "")
            }
        }
    }
}
