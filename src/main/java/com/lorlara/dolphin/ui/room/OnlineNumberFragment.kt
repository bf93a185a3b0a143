/*
 * Shows the list of users online in a room, with a search box, pull-to-refresh and per-row
 * actions. The room id and the caller's role come from the arguments; the room id is needed before
 * any load. The list is fetched through RoomRankViewModel.onlineUser, and its LiveData fills the
 * adapter and sets the server-reported role used when binding rows. Row buttons call room-admin,
 * kick-out and mic actions on the view models, and any onlineUpdateData emission triggers a fresh
 * fetch.
 */
package com.lorlara.dolphin.ui.room

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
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
import com.lorlara.dolphin.viewmodel.RoomViewModel
import com.scwang.smart.refresh.layout.SmartRefreshLayout

class OnlineNumberFragment : ViewModelFragment<RoomRankViewModel>(R.layout.fragment_online_number) {
    companion object {
        var ROOM_ID = "room_id"
        val ROLE = "role"

        /**
         * Packs role and roomId under the companion keys, which initUI reads back.
         */
        fun newInstance(role: Int, roomId: String): OnlineNumberFragment {
            val fragment = OnlineNumberFragment()
            val bundle = bundleOf(ROLE to role, ROOM_ID to roomId)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * With show/hide fragment switching, the list is reloaded each time this fragment becomes
     * visible again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden)
            initData()
    }

    var roomID: String? = null
    /**
     * Comes from the server response, not the arguments. At 0 the else branch in convert hides
     * both manage buttons until the first result arrives.
     */
    var userRole = 0
    var role: Int = 0
    override val viewModel: Lazy<RoomRankViewModel> = viewModels()
    var roomModel: Lazy<RoomViewModel> = viewModels()

    override fun initUI() {
        arguments?.getString(ROOM_ID).also {
            roomID = it
        }
        // Defaults to 1 when the argument is absent, and that value only decides whether the
        // mic-up button shows.
        arguments?.getInt(ROLE, 1)!!.also {
            role = it
        }
        initRecyclerView()
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
            .setOnRefreshListener { initData() }
        requireView().findViewById<EditText>(R.id.etSearch).setOnEditorActionListener(object :
            TextView.OnEditorActionListener {
            // Searches only on the keyboard's search action, sending the box text as the filter.
            // Returning false leaves the default IME handling in place.
            override fun onEditorAction(p0: TextView?, actionId: Int, p2: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    roomID?.let {
                        viewModel.value.onlineUser(
                            it,
                            "1",
                            requireView().findViewById<EditText>(R.id.etSearch).text.toString()
                        )
                    }
                }
                return false
            }
        })
    }

    /**
     * Built on first avatar tap, since it needs a context. Its callback does nothing here.
     */
    val userInfoWindow: UserInfoWindow by lazy {
        UserInfoWindow(requireContext()) { _, uid, mikeNo ->

        }
    }

    private var mAdapter: BaseQuickAdapter<OnlineUserInfo, BaseViewHolder>? = null

    private fun initRecyclerView() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rvOnline).apply {
            mAdapter = object :
                BaseQuickAdapter<OnlineUserInfo, BaseViewHolder>(R.layout.item_online) {
                init {
                    addChildClickViewIds(R.id.tvRemove, R.id.tvKickOut, R.id.tvOnWheat, R.id.ivHead)
                }

                // Every branch sets visibility explicitly because recycled holders keep the
                // previous row's state.
                override fun convert(holder: BaseViewHolder, item: OnlineUserInfo) {
                    holder.getView<ImageView>(R.id.ivHead).loadCircleImage(item.avatar.toString())
                    holder.getView<ImageView>(R.id.ivSex).isSelected = item.sex == "1"
                    holder.getView<LevelView>(R.id.tvWealthLevel)
                        .setLevel(item.wealth?.level.toString(), item.wealth?.image)
                    holder.getView<LevelView>(R.id.tvCharmLevel)
                        .setLevel(item.charm?.level.toString(), item.charm?.image)
                    holder.setText(R.id.tvName, item.name)
                    // Uses the argument role, so roles 1 and 2 see the mic-up button on every row.
                    holder.getView<TextView>(R.id.tvOnWheat).isVisible = role < 3
                    holder.getView<TextView>(R.id.tvType).apply {
                        // Only item roles below 3 get a tag. Role 1 gets the owner label, role 2
                        // the admin label, and any other value below 3 keeps whatever text the
                        // view already had.
                        isVisible = item.role < 3
                        when (item.role) {
                            1 -> {
                                text = "房主"
                            }
                            2 -> {
                                text = "管理"
                            }
                        }
                    }
                    val tvRemove = holder.getView<TextView>(R.id.tvRemove)
                    val tvKickOut = holder.getView<TextView>(R.id.tvKickOut)
                    // Decided by the viewer's server role. For example, with userRole 1 and an
                    // item of role 2, the row shows the remove-admin text and kick-out. With
                    // userRole 2, only kick-out shows.
                    when (userRole) {
                        1 -> {//是主播：可以看到 设置/解除管理，踢出
                            tvRemove.isVisible = true
                            // The owner's own row gets no manage buttons.
                            if (item.role == 1) {
                                tvRemove.isVisible = false
                                tvKickOut.isVisible = false
                            } else if (item.role == 2) {
                                tvRemove.isVisible = true
                                tvRemove.text = getString(R.string.remove_management)
                                tvKickOut.isVisible = true
                            } else {
                                tvRemove.isVisible = true
                                tvRemove.text = "设为\n管理"
                                tvKickOut.isVisible = true
                            }
                        }
                        2 -> {//是管理：可以看到 踢出
                            tvRemove.isVisible = false
                            tvKickOut.isVisible = true
                        }
                        else -> {//是用户：
                            tvRemove.isVisible = false
                            tvKickOut.isVisible = false
                        }
                    }
                }
            }
            mAdapter?.apply {
                setOnItemClickListener { adapter, view, i ->

                }
                // Uses position i to index the adapter's current data, so the row tapped maps to
                // the user sent in each request.
                setOnItemChildClickListener { adapter, view, i ->
                    when (view.id) {
                        R.id.ivHead -> {
                            userInfoWindow.apply {
                                getUserInfo(data[i].id.toString())
                                showPopupWindow()
                            }
                        }
                        R.id.tvKickOut -> {
                            // Kick-out goes through leaveRoom on the room view model with the
                            // target user's id.
                            roomID?.run { roomModel.value.leaveRoom(this, data[i].id.toString()) }
                        }
                        R.id.tvOnWheat -> {
                            roomID?.run {
                                roomViewModel.value.mikeUp(
                                    this,
                                    "", data[i].id.toString()
                                )
                            }
                        }
                        R.id.tvRemove -> {
                            // The action matches the label set in convert: role 2 users are
                            // demoted, and anyone else is made admin.
                            if (data[i].role == 2)
                                roomID?.run {
                                    viewModel.value.deleteRoomAdmin(
                                        this, data[i].id.toString()
                                    )
                                }
                            else
                                roomID?.run {
                                    viewModel.value.createRoomAdmin(
                                        this, data[i].id.toString()
                                    )
                                }
                        }
                    }
                }
            }
            layoutManager = LinearLayoutManager(requireContext())
            adapter = mAdapter
        }

    }

    /**
     * A null filter reloads the unfiltered list. This runs on pull-to-refresh and when the
     * fragment is unhidden.
     */
    override fun initData() {
        roomID?.let {
            viewModel.value.onlineUser(it, "1", null)
        }
    }

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.onLineLiveData.observe(this) {
            // userRole is assigned before setList, because convert reads it while binding the new
            // rows.
            userRole = it.user_role
            mAdapter?.setList(it.list)
            // Stops the refresh spinner whether the load came from a pull, a search or a reload.
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        }
        // Any update signal triggers a full unfiltered refetch, not a local list edit.
        viewModel.value.onlineUpdateData.observe(this) {
            roomID?.run {
                viewModel.value.onlineUser(
                    this,
                    "1",
                    null
                )
            }
        }
        roomModel.value.leaveRoomLiveData.observe(this) {

        }

    }

    /**
     * Resolves through this fragment's ViewModelStore under the default key for RoomViewModel,
     * like roomModel, so both give the same instance.
     */
    var roomViewModel: Lazy<RoomViewModel> = viewModels()
}
