/*
 * Lists a room's admins, each with a remove button and a tappable avatar, using a view model owned
 * by this fragment. The role and room id come from the arguments set by newInstance. initData and
 * pull-to-refresh both call roomAdminList. adminLiveData replaces the list and ends the refresh.
 * An onlineUpdateData emission requests the list again. Remove calls deleteRoomAdmin for that row,
 * and the avatar opens UserInfoWindow for that user. Without a room id, none of these requests are
 * sent.
 */
package com.lorlara.dolphin.ui.room

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.common.base.ViewModelFragment
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.common.widget.LevelView
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.room.OnlineUserInfo
import com.lorlara.dolphin.popup.UserInfoWindow
import com.lorlara.dolphin.viewmodel.RoomRankViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

class RoomManagementFragment : ViewModelFragment<RoomRankViewModel>(R.layout.fragment_room_management) {

    private var mAdapter: BaseQuickAdapter<OnlineUserInfo, BaseViewHolder>? = null
    override val viewModel = viewModels<RoomRankViewModel>()
    var roomID: String? = null
    /**
     * Replaced in initUI by the argument value.
     */
    var role = 3

    // The popup's action callback is not used on this screen
    val userInfoWindow: UserInfoWindow by lazy {
        UserInfoWindow(requireContext()) { _: Int, _: String, _: String ->
        }
    }

    companion object {
        val ROLE = "role"
        /**
         * Bundle keys shared by newInstance and initUI, so both sides must use the same constants.
         */
        var ROOM_ID = "room_id"

        fun newInstance(role: Int, roomId: String) = RoomManagementFragment().apply {
            arguments = bundleOf(ROLE to role, ROOM_ID to roomId)
        }
    }

    override fun initUI() {
        roomID = arguments?.getString(ROOM_ID)
        // If the fragment has no arguments, `!!` throws. If the key is missing, the role falls
        // back to 1.
        role = arguments?.getInt(ROLE, 1)!!
        initRecyclerView()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(p0: RefreshLayout) {
                    // Refresh reuses initData. The spinner stops only when adminLiveData emits.
                    initData()
                }
            })
    }

    private fun initRecyclerView() {
        mAdapter = object : BaseQuickAdapter<OnlineUserInfo, BaseViewHolder>(R.layout.item_management, null) {
            init {
                // Only ids registered here reach the child click listener below.
                addChildClickViewIds(R.id.tvRemove, R.id.ivAvatar)
            }

            override fun convert(holder: BaseViewHolder, item: OnlineUserInfo) {

                holder.getView<ImageView>(R.id.ivAvatar)
                    .loadCircleImage(item.avatar.toString())

                // The icon is selected only for the string "1". Any other value, including null,
                // leaves it unselected.
                holder.getView<ImageView>(R.id.ivSex).isSelected = item.sex == "1"
                holder.getView<LevelView>(R.id.tvWealthLevel)
                    .setLevel(item.wealth?.level.toString(), item.wealth?.image)

                holder.getView<LevelView>(R.id.tvCharmLevel)
                    .setLevel(item.charm?.level.toString(), item.charm?.image)

                holder.setText(R.id.tvTitle, item.name)

                // The on-mic label is always hidden on this screen.
                holder.getView<TextView>(R.id.tvOnWheat).setVisibility(View.GONE)
                holder.getView<TextView>(R.id.tvType).run {
                    // The badge shows for any role below 3. Text is set only for roles 1 and 2, so
                    // another role keeps whatever text the view already had.
                    visibility = if (item.role < 3) View.VISIBLE else View.GONE
                    when (item.role) {
                        1 -> text = "房主"
                        2 -> text = "管理"
                    }
                }
            }
        }.apply {
            setOnItemChildClickListener { _, view, position ->
                when (view.id) {
                    R.id.ivAvatar -> {
                        // position indexes the adapter's data as last set by setList, so the popup
                        // loads the user of the tapped row.
                        userInfoWindow.getUserInfo(
                            data[position].id.toString(),
                            null,
                            3,
                            null
                        )
                        userInfoWindow.showPopupWindow()
                    }
                    R.id.tvRemove -> {
                        // deleteRoomAdmin runs only when a room id was passed in.
                        roomID?.let {
                            viewModel.value.deleteRoomAdmin(it, data[position].id.toString())
                        }
                    }
                }
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rvManagement).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = mAdapter
        }
    }

    override fun initData() {
        roomID?.let {
            viewModel.value.roomAdminList(it)
        }
    }

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.adminLiveData.observe(this, Observer {
            // Replaces the whole list rather than appending, so repeated loads never duplicate
            // rows.
            mAdapter?.setList(it.list)
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        })
        // Any online update reloads the admin list. The emitted value is unused, because the inner
        // `it` is the room id.
        viewModel.value.onlineUpdateData.observe(this, Observer {
            roomID?.let {
                viewModel.value.roomAdminList(it)
            }
        })
    }
}
