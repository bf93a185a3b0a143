/*
 * Shows a category screen: a banner of Carousel items above a grid of recommended rooms, both
 * loaded through HomeViewModel for the tag id passed in by start. The adapter is handed the view
 * model's roomList itself, so the list-status observer only tells it what changed rather than
 * supplying new data. Tapping a room asks the view model whether the room needs a password, and
 * the isPswLiveData observer then either shows the password popup or opens the room.
 * Pull-to-refresh simply reruns initData.
 */
package com.lorlara.dolphin.ui.home

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.cardview.widget.CardView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.fungo.banner.BannerView
import com.fungo.banner.holder.BannerHolderCreator
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.extension.getPx
import com.lorlara.common.extension.getScreenWidth
import com.lorlara.common.extension.newTask
import com.lorlara.common.extension.singleTop
import com.lorlara.common.widget.GridItemDecoration
import com.lorlara.common.widget.TitleBar
import com.lorlara.dolphin.R
import com.lorlara.dolphin.adapter.holder.BannerHolder
import com.lorlara.dolphin.entity.ListStatusParams
import com.lorlara.dolphin.entity.home.Carousel
import com.lorlara.dolphin.popup.IsPasswordPopupWindow
import com.lorlara.dolphin.ui.room.AnchorRoomActivity
import com.lorlara.dolphin.viewmodel.HomeViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class HomeSecondActivity : ViewModelActivity<HomeViewModel>(R.layout.activity_home_second) {

    private val recommendAdapter = RecommendAdapter(R.layout.item_second_recommend)
    /**
     * Built lazily on first use in initUI, where it fills the CardView that holds it.
     */
    private val banner by lazy {
        BannerView<Carousel>(this).apply {
            setAutoLoop(true)
            pageMode = BannerView.PageMode.NORMAL
            indicatorAlign = BannerView.IndicatorAlign.CENTER
            isIndicatorVisible = true
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }
    private val bannerCreator = object : BannerHolderCreator<Carousel, BannerHolder>() {
        override fun onCreateBannerHolder(): BannerHolder {
            return BannerHolder(this@HomeSecondActivity)
        }
    }

    override val viewModel: Lazy<HomeViewModel> = viewModels()

    val isPasswordPopupWindow by lazy {
        IsPasswordPopupWindow(this) {

        }
    }


    override fun initUI() {
        findViewById<TextView>(R.id.tvSearch).setOnClickListener {
            startActivity(Intent(this, SearchActivity::class.java).singleTop())
        }
        findViewById<TextView>(R.id.tvRank).setOnClickListener {
            startActivity(Intent(this, HomeRankActivity::class.java).singleTop())
        }
        // The title comes from the title argument of start.
        findViewById<TitleBar>(R.id.titleSecond).setTitleTextContent(intent.getStringExtra(EXTRA_KEY))
        findViewById<CardView>(R.id.bannerContainer).let {
            // Height is 41% of screen width, e.g. 1080 px wide gives 442 px after truncation.
            it.layoutParams.height = (getScreenWidth(this) * 0.41).toInt()
            it.addView(banner)
        }
        findViewById<RecyclerView>(R.id.rvRecommend).let {
            //列间距
            it.addItemDecoration(GridItemDecoration(getPx(15), getPx(15), false))
            it.adapter = recommendAdapter
            // Shares the roomList instance with the view model, so later notify calls reflect
            // changes the view model made to that list.
            recommendAdapter.setNewInstance(viewModel.value.roomList)
            recommendAdapter.setOnItemClickListener { _, _, i ->

                val homeRoom = recommendAdapter.data[i]
                // The answer arrives later through isPswLiveData, observed in initViewModel.
                viewModel.value.isPassword(homeRoom.wy_room_id.toString())

            }
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            initData()
        }
    }

    override fun initData() {
        // With no id extra neither the room list nor the banner is requested.
        intent.getStringExtra(EXTRA_ID)?.let {
            viewModel.value.homeList(it, true)
            viewModel.value.secondBanner()
        }
    }

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.bannerLiveData.observe(this, Observer {
            if (!it.isNullOrEmpty()) {
                // A null or empty list leaves the previously shown pages in place.
                banner.setPages(it, bannerCreator)
            }
        })
        viewModel.value.listStatusLiveData.observe(this, Observer {
            if (it.fetchSuccess) {
                //加载数据成功
                //刷新成功
                when (it.type) {
                    ListStatusParams.TYPE.RESTART -> {
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                        // On RESTART the whole list is rebound rather than a range.
                        recommendAdapter.notifyDataSetChanged()
                    }
                    ListStatusParams.TYPE.LOAD_MORE -> {
                        if (it.hasMore) recommendAdapter.loadMoreModule.loadMoreComplete()
                        else recommendAdapter.loadMoreModule.loadMoreEnd(viewModel.value.roomList.size < 10)
                        // Only the newly appended range, from startPosition for size items, is
                        // announced to the adapter.
                        recommendAdapter.notifyItemRangeInserted(it.startPosition, it.size)
                    }
                    else -> {
                    }
                }
            } else {
                //加载数据失败
                if (it.type == ListStatusParams.TYPE.RESTART) {
                    // Passing false ends the refresh animation as failed.
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
                } else if (it.type == ListStatusParams.TYPE.LOAD_MORE) {
                    recommendAdapter.loadMoreModule.loadMoreFail()
                }
            }
        })
        viewModel.value.isPswLiveData.observe(this, Observer {

            // Password rooms go through the popup with the room id set before it is shown; others
            // open AnchorRoomActivity directly.
            if (it.is_password) {
                //需要输入房间密码
                isPasswordPopupWindow.setRoomId(it.wy_room_id.toString())
                isPasswordPopupWindow.showPopupWindow()
            } else {
                //不需要输入房间密码
                AnchorRoomActivity.start(
                    this, it.wy_room_id.toString(), ""
                )

            }
        })

    }

    companion object {
        private const val EXTRA_KEY = "key"
        private const val EXTRA_ID = "id"

        fun start(context: Context, title: String?, tagId: String) {
            val intent = Intent(context, HomeSecondActivity::class.java)
                .putExtra(EXTRA_KEY, title).putExtra(EXTRA_ID, tagId).singleTop()

            // Starting an activity from a non-Activity context such as an application context
            // requires the new-task flag.
            if (context !is Activity) intent.newTask()
            context.startActivity(intent)
        }
    }
}
