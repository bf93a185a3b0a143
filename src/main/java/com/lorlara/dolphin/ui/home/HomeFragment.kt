/*
 * Builds the home screen from one HomeViewModel that it shares with the host activity. The screen
 * has a row of navigation tags, service tiles, recommended rooms, a paged room list, a top banner
 * and a danmaku strip. initUI binds the adapters and click handlers, and initData starts the
 * requests. initViewModel observes the LiveData results and feeds them into the views. The room
 * adapter holds the view model's roomList itself, so the view model fills that list and
 * listStatusLiveData only says which rows to refresh. The lifecycle overrides turn the view
 * model's loop flag and the danmaku view on and off with the page's visibility.
 */
package com.lorlara.dolphin.ui.home

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import com.lorlara.common.base.ViewModelFragment
import com.lorlara.common.extension.getUserInfo
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.common.extension.px
import com.lorlara.common.extension.singleTop
import com.lorlara.common.widget.GridItemDecoration
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.ListStatusParams
import com.lorlara.dolphin.entity.home.HomeItem
import com.lorlara.dolphin.entity.service.ServiceChild
import com.lorlara.dolphin.popup.IsPasswordPopupWindow
import com.lorlara.dolphin.ui.room.AnchorRoomActivity
import com.lorlara.dolphin.ui.service.ServiceActivity
import com.lorlara.dolphin.ui.service.ServiceListActivity
import com.lorlara.dolphin.viewmodel.HomeViewModel
import com.lorlara.nim.DanmakuHelper
import kotlinx.android.synthetic.main.fragment_home.*

class HomeFragment : ViewModelFragment<HomeViewModel>(R.layout.fragment_home) {
    // Each adapter is given its row layout here. The recommend and room adapters both bind
    // HomeRoom, so the same room data can go to either list.
    private val navigationAdapter = HomeNavigationAdapter(R.layout.item_home_navigation)
    private val serviceAdapter = HomeServiceAdapter(R.layout.item_service_child)
    private val recommendAdapter = HomeRecommendAdapter(R.layout.item_home_recommend)
    private val roomAdapter = HomeRoomAdapter(R.layout.item_home_room)
    // Scoped to the activity, so the same view model and its loaded data outlive this fragment's
    // view.
    override val viewModel: Lazy<HomeViewModel> = activityViewModels()

    // Built lazily because it needs requireContext(), so it is only made once a password-protected
    // room is tapped while the fragment is attached.
    val isPasswordPopupWindow: IsPasswordPopupWindow by lazy {
        IsPasswordPopupWindow(requireContext()) {

        }
    }

    // Only wires views and listeners; no data request is made here apart from the ones the
    // listeners send later.
    override fun initUI() {
        tvSearch.setOnClickListener {
            startActivity(singleTop(Intent(context, SearchActivity::class.java)))
        }
        viewTop.setOnClickListener {
            startActivity(singleTop(Intent(context, BroadcastSquareActivity::class.java)))
        }
        rvRecommend.apply {
            adapter = recommendAdapter
            addItemDecoration(GridItemDecoration(15.px, 12.px))
        }
        recommendAdapter.headerWithEmptyEnable = false
        // Type 0 gives the recommend header, whose "all" link keeps the visibility set in its
        // layout.
        recommendAdapter.setHeaderView(createHeaderView(0))
        // Does not open the room here; it asks the view model whether the room needs a password,
        // and isPswLiveData later opens it or shows the popup.
        recommendAdapter.setOnItemClickListener { _, _, position ->
            viewModel.value.isPassword(recommendAdapter.data[position].wy_room_id.toString())
        }


        rvRoom.apply {
            adapter = roomAdapter
        }
        roomAdapter.headerWithEmptyEnable = false
        roomAdapter.setHeaderView(createHeaderView(1))
        roomAdapter.setOnItemClickListener { _, _, position ->
            viewModel.value.isPassword(roomAdapter.data[position].wy_room_id.toString())
        }
        // Shares the view model's list instance, which is why the status observer below only calls
        // notify methods without passing any data.
        roomAdapter.setNewInstance(viewModel.value.roomList)

        // Pages always use the first navigation tag's id with false, meaning append; if no tags
        // have loaded yet, no request is sent.
        roomAdapter.loadMoreModule.setOnLoadMoreListener {
            viewModel.value.navigationLiveData.value?.getOrNull(0)?.id?.also { id ->
                viewModel.value.homeList(id, false)
            }
        }


        rvNavigation.apply {
            adapter = navigationAdapter
        }
        // Taps on tags with a null id do nothing.
        navigationAdapter.setOnItemClickListener { _, _, position ->
            navigationAdapter.data[position].also { navigation ->
                navigation.id?.also { id ->
                    // 第一个跳二级页面，其他都跳二级列表页
                    if (position == 0) {
                        HomeSecondActivity.start(requireContext(), navigation.name, id)
                    } else {
                        HomeSecondCateActivity.start(requireContext(), navigation.name, id)
                    }
                }
            }
        }

        rvService.apply {
            adapter = serviceAdapter
        }
        // The id -1 is the "更多" tile that the homeItemListDate observer appends; any other id
        // opens that service's list.
        serviceAdapter.setOnItemClickListener { _, _, position ->
            if (serviceAdapter.data[position].id == -1) {
                ServiceActivity.openHome(requireContext())
            } else {
                val item = serviceAdapter.data[position]
                // HomeItem is turned into a ServiceChild, with fixed values ("", 0, false) in the
                // slots that HomeItem has no field for.
                ServiceListActivity.open(
                    requireContext(), ServiceChild(
                        "",
                        0,
                        item.created_at,
                        item.id,
                        false,
                        item.name,
                        item.pic,
                        item.sort,
                        item.status,
                        item.updated_at
                    )
                )
            }
        }

        // A pull-to-refresh reloads the first tag's rooms from the start (true); the spinner is
        // stopped by the listStatusLiveData observer.
        refreshLayout.setOnRefreshListener {
            viewModel.value.navigationLiveData.value?.getOrNull(0)?.id?.also { id ->
                viewModel.value.homeList(id, true)
            }
        }

        tvRank.setOnClickListener {
            startActivity(singleTop(Intent(context, HomeRankActivity::class.java)))
        }

        // When the helper invokes the callback, it loads the history of the user's index chatroom,
        // if one is set; those messages then come back through danmakuLiveData.
        DanmakuHelper.init(viewDanmaku) {
            requireContext().getUserInfo()?.index_chatroom?.also { viewModel.value.history(it) }
        }

    }

    // The homeList call here only fires if the tags are already in the shared view model, such as
    // when the view is rebuilt; otherwise the tag observer starts the first load.
    override fun initData() {
        viewModel.value.navigationLiveData.value?.getOrNull(0)?.id?.also { id ->
            viewModel.value.homeList(id, true)
        }
        viewModel.value.getTopLoop()
        viewModel.value.getHomeItem()
        // 加入礼物和广播官方聊天室
        requireContext().getUserInfo()?.gift_chatroom?.also { viewModel.value.joinOfficialRoom(it) }
        // Each official room is joined only if the user info has that field set.
        requireContext().getUserInfo()?.broadcast_chatroom?.also { viewModel.value.joinOfficialRoom(it) }
    }

    override fun initViewModel() {
        super.initViewModel()
        // The host asks for the tags once this page is up; they fill the tag row and the first
        // tag's rooms are then loaded.
        viewModel.value.navigationLiveData.observe(viewLifecycleOwner) { list ->
            navigationAdapter.setNewInstance(list?.toMutableList())
            list?.getOrNull(0)?.id?.also { id -> viewModel.value.homeList(id, true) }
        }
        // The recommend list is replaced whole each time; no paging applies to it.
        viewModel.value.recommendLiveData.observe(viewLifecycleOwner) { list ->
            recommendAdapter.setNewInstance(list)
        }

        // The service row is hidden on a null or empty list rather than showing only the "更多"
        // tile.
        viewModel.value.homeItemListDate.observe(viewLifecycleOwner) { list ->
            if (list.isNullOrEmpty()) {
                rvService.visibility = View.GONE
            } else {
                rvService.visibility = View.VISIBLE
                // Keeps at most four items and then adds the "更多" tile, so 7 items show as 5.
                // A copy is taken, so the add leaves the view model's list as it came.
                val newList = list.take(4).toMutableList()
                // The -1 id is the marker that the click listener and HomeServiceAdapter both
                // check.
                newList.add(
                    HomeItem("", 0, "", "", -1, "更多", "", 0, 0, "")
                )
                serviceAdapter.setNewInstance(newList)
            }
        }

        // On failure a RESTART stops the refresh as failed and a LOAD_MORE marks the footer as
        // failed; other types are ignored either way.
        viewModel.value.listStatusLiveData.observe(viewLifecycleOwner) { params ->
            if (!params.fetchSuccess) {
                if (params.type == ListStatusParams.TYPE.RESTART) {
                    refreshLayout.finishRefresh(false)
                } else if (params.type == ListStatusParams.TYPE.LOAD_MORE) {
                    roomAdapter.loadMoreModule.loadMoreFail()
                }
            } else {
                when (params.type) {
                    ListStatusParams.TYPE.RESTART -> {
                        refreshLayout.finishRefresh()
                        // A restart replaces roomList's contents in place, so the whole adapter is
                        // rebound.
                        roomAdapter.notifyDataSetChanged()
                    }
                    ListStatusParams.TYPE.LOAD_MORE -> {
                        if (params.hasMore) {
                            roomAdapter.loadMoreModule.loadMoreComplete()
                        } else {
                            // The flag is true only for short lists, for example 7 rooms gives
                            // true and 25 gives false.
                            roomAdapter.loadMoreModule.loadMoreEnd(viewModel.value.roomList.size < 10)
                        }
                        // The inserted range comes from params, counted in roomList, so it is moved
                        // past the header row.
                        roomAdapter.notifyItemRangeInserted(params.startPosition + roomAdapter.headerLayoutCount, params.size)
                    }
                    else -> {

                    }
                }
            }
        }

        // A null top item clears the avatar and shows the hint text in place of a name.
        viewModel.value.topLiveData.observe(viewLifecycleOwner) { content ->
            if (content == null) {
                ivHomeCorolla.setImageDrawable(null)
                tvHomeTopName.text = getString(R.string.home_danmaku_hint)
            } else {
                content.user?.avatar?.also {
                    ivHomeCorolla.loadCircleImage(it)
                }
                // This runs even when there is no avatar, so a missing user name leaves the text
                // empty.
                tvHomeTopName.text = content.user?.name
            }
        }

        // Each message loads its sender's image first, and the danmaku is added only in that
        // callback, so the items may appear in a different order from the list.
        viewModel.value.danmakuLiveData.observe(viewLifecycleOwner) {
            if (!it.isNullOrEmpty()) {
                for (message in it) {
                    viewModel.value.getImageBitmap(requireContext(), message.fromAccount) { drawable ->
                        viewDanmaku.addDanmaku(DanmakuHelper.createDanmaku(drawable, message.content, viewDanmaku))
                    }
                }
            }
        }

        // A protected room gets its id passed to the popup before it is shown; an open room is
        // started directly with an empty second argument.
        viewModel.value.isPswLiveData.observe(viewLifecycleOwner) {
            if (it.is_password) {
                isPasswordPopupWindow.setRoomId(it.wy_room_id.toString())
                isPasswordPopupWindow.showPopupWindow()
            } else {
                AnchorRoomActivity.start(requireContext(), it.wy_room_id.toString(), "")
            }
        }

    }

    // With show/hide switching, a hidden fragment can stay resumed, so the loop flag follows the
    // hidden state as well.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        viewModel.value.isLoopRunning = !hidden
    }

    // The loop is restarted only while the fragment is visible. The danmaku view is resumed only
    // after it is prepared and paused, and it can be null once the view is gone.
    override fun onResume() {
        super.onResume()
        if (!isHidden) {
            viewModel.value.isLoopRunning = true
        }
        if (viewDanmaku != null && viewDanmaku.isPrepared && viewDanmaku.isPaused) {
            viewDanmaku.resume()
        }
    }

    override fun onPause() {
        super.onPause()
        // Always stops the loop on pause, whatever the hidden state; onResume and onHiddenChanged
        // turn it back on.
        viewModel.value.isLoopRunning = false
        if (viewDanmaku != null && viewDanmaku.isPrepared) {
            viewDanmaku.pause()
        }
    }

    override fun onDestroyView() {
        // 释放弹幕
        viewDanmaku?.release()
        // Releases the danmaku view with its view, before super, while the view is still there.
        super.onDestroyView()
    }

    private fun createHeaderView(type: Int): View {
        // Inflated with no parent, so the layout's root parameters are not applied.
        val view = layoutInflater.inflate(R.layout.item_home_header, null)
        view.findViewById<TextView>(R.id.tvTitle).text =
            getString(if (type == 0) R.string.recommend_rank else R.string.hot_rooms)
        // 控制显示更多字段
        if (type != 0) {
            view.findViewById<View>(R.id.tvAll).visibility = View.VISIBLE
        }
        view.findViewById<View>(R.id.tvAll).setOnClickListener {
            HotRoom2Activity.start(requireContext())
        }
        return view
    }

}
