/*
 * Shows a pull-to-refresh list of rooms for one type id, with a header view that holds a second
 * list of recommended rooms. The first load (initData) and each pull-to-refresh ask the view model
 * for homeList2 with that id as text, and each homeListLiveData result fills both adapters and
 * ends the refresh. Tapping a room in either list calls isPassword with its wy_room_id, and the
 * isPswLiveData result either opens the password popup or starts AnchorRoomActivity directly.
 */
package com.lorlara.dolphin.ui.home

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.common.base.ViewModelFragment
import com.lorlara.common.extension.loadGif
import com.lorlara.common.extension.loadRoundImage
import com.lorlara.common.extension.px
import com.lorlara.common.widget.GridItemDecoration
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.home.HomeRoom
import com.lorlara.dolphin.popup.IsPasswordPopupWindow
import com.lorlara.dolphin.ui.room.AnchorRoomActivity
import com.lorlara.dolphin.viewmodel.HomeViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class HotRoom2Fragment : ViewModelFragment<HomeViewModel>(R.layout.fragment_hot_room_2) {

    override val viewModel: Lazy<HomeViewModel>
        get() = viewModels()

    /**
     * Binds the recommended rooms shown inside the header list; a null cover is passed on as an
     * empty string with corner radius 8.
     */
    private val recommendAdapter = object :
        BaseQuickAdapter<HomeRoom, BaseViewHolder>(R.layout.item_home_recommend) {
        override fun convert(holder: BaseViewHolder, item: HomeRoom) {
            with(item) {
                holder.setText(R.id.tvLabel, tag_name)
                    .setText(R.id.tvRoomTitle, name)
                    .setText(R.id.tvFireValue, heat)
                    .setText(R.id.tvNickname, nickname)
                holder.getView<ImageView>(R.id.ivAvatar)
                    .loadRoundImage(cover ?: "", 8)
                holder.getView<ImageView>(R.id.ivFire)
                    .loadGif(R.mipmap.home_label_fire)
            }
        }

    }

    /**
     * Binds the main room rows, which sit below the header built by createHeads.
     */
    private val roomAdapter = object :
        BaseQuickAdapter<HomeRoom, BaseViewHolder>(R.layout.item_home_room), LoadMoreModule {
        override fun convert(holder: BaseViewHolder, item: HomeRoom) {
            with(item) {
                holder.setText(R.id.tvRoomTitle, name)
                    .setText(R.id.tvHomeLabel, tag_name)
                    .setText(R.id.tvHomeID, code)
                    .setText(R.id.tvHomeFire, heat)

                holder.getView<ImageView>(R.id.ivRoomAvatar)
                    .loadRoundImage(cover ?: "", 8)
                holder.getView<ImageView>(R.id.ivFire)
                    .loadGif(R.mipmap.home_label_fire)
            }
        }
    }

    companion object {
        private const val TYPE_ID = "TYPE_ID"

        /**
         * Keeps typeId in the fragment arguments, which the framework restores when it recreates
         * the fragment, so later loads can read it back.
         */
        fun newInstance(typeId: Int): HotRoom2Fragment {
            val bundle = Bundle().also {
                it.putInt(TYPE_ID, typeId)
            }
            return HotRoom2Fragment().apply {
                arguments = bundle
            }
        }
    }

    override fun initUI() {
        val srlRefresh = requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        srlRefresh.setOnRefreshListener {
            // Reloads with the same type id as the first load; if the key is absent, getInt gives
            // 0.
            viewModel.value.homeList2(arguments?.getInt(TYPE_ID).toString())
        }

        val rvRoom = requireView().findViewById<RecyclerView>(R.id.rvResult)
        rvRoom.run {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = roomAdapter
        }
        // The header is inflated once here, so its recommended list and that list's click handler
        // exist before any data arrives.
        roomAdapter.setHeaderView(createHeads())
        roomAdapter.setOnItemClickListener { _, _, i ->
            viewModel.value.isPassword(roomAdapter.data[i].wy_room_id.toString())
        }

    }

    override fun initViewModel() {
        super.initViewModel()
        // Each result replaces both lists wholesale and stops the refresh spinner, for the first
        // load and for a pull-to-refresh alike.
        viewModel.value.homeListLiveData.observe(this) {
            val srlRefresh = requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            srlRefresh.finishRefresh(true)
            recommendAdapter.setNewInstance(it.recommend)
            roomAdapter.setNewInstance(it.room)
        }

        viewModel.value.isPswLiveData.observe(this) {
            // A room with a password gets its id handed to the shared popup first, so the popup
            // knows which room to open.
            if (it.is_password) {
                isPasswordPopupWindow.setRoomId(it.wy_room_id.toString())
                isPasswordPopupWindow.showPopupWindow()
            } else {
                AnchorRoomActivity.start(requireContext(), it.wy_room_id.toString(), "")
            }
        }
    }

    override fun initData() {
        super.initData()
        // Makes the first request, which fills the list without waiting for a pull gesture.
        viewModel.value.homeList2(arguments?.getInt(TYPE_ID).toString())
    }

    private fun createHeads(): View {
        val view = layoutInflater.inflate(R.layout.item_home_room_heads, null)
        val rvRecommend = view.findViewById<RecyclerView>(R.id.rvRecommend)
        // Spacing applies only to the nested recommended list, not to the main room list.
        val itemDecoration = GridItemDecoration(15.px, 12.px)
        rvRecommend.addItemDecoration(itemDecoration)
        rvRecommend.adapter = recommendAdapter
        // Turning this off keeps the adapter from showing a header in place of an empty
        // recommended list.
        recommendAdapter.headerWithEmptyEnable = false
        recommendAdapter.setOnItemClickListener { _, _, i ->
            viewModel.value.isPassword(recommendAdapter.data[i].wy_room_id.toString())
        }
        return view
    }

    /**
     * Built lazily on the first password-protected room, since requireContext only works once the
     * fragment is attached; the same popup is reused for later rooms.
     */
    val isPasswordPopupWindow: IsPasswordPopupWindow by lazy {
        IsPasswordPopupWindow(requireContext()) {

        }
    }
}
