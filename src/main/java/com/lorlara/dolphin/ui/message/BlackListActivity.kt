/*
 * Shows either a blocked-user list or a friend list in one screen, depending on a boolean intent
 * extra. The two companion starters set that extra, initUI attaches the matching adapter and wires
 * the click handlers, and initData sets the title and asks MessageViewModel for the list.
 * Pull-to-refresh reruns initData. Observers in initViewModel stop the refresh and fill the
 * adapters, drop a row once its account is unblocked, and send a room-join check from
 * SearchViewModel either to a password popup or straight into AnchorRoomActivity.
 */
package com.lorlara.dolphin.ui.message

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.common.extension.newTask
import com.lorlara.common.extension.singleTop
import com.lorlara.common.widget.TitleBar
import com.lorlara.dolphin.R
import com.lorlara.dolphin.adapter.holder.MessageViewHolder
import com.lorlara.dolphin.entity.room.RoomMessage
import com.lorlara.dolphin.popup.IsPasswordPopupWindow
import com.lorlara.dolphin.popup.UserInfoWindow
import com.lorlara.dolphin.ui.room.AnchorRoomActivity
import com.lorlara.dolphin.viewmodel.MessageViewModel
import com.lorlara.dolphin.viewmodel.SearchViewModel
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

class BlackListActivity : ViewModelActivity<MessageViewModel>(R.layout.activity_attention_list) {

    companion object {

        /**
         * Intent key for the mode flag: true gives the block list; a missing extra reads as false,
         * which gives the friend list.
         */
        private const val EXTRA_BLACK = "type"

        fun blackList(context: Context) {
            val intent = Intent(context, BlackListActivity::class.java).putExtra(EXTRA_BLACK, true)
                .singleTop()
            // A non-Activity context has no task to start in, so the intent goes through newTask()
            // before it is launched.
            if (context !is Activity) {
                intent.newTask()
            }
            context.startActivity(intent)
        }

        /**
         * Same launch as blackList, except the mode flag is false.
         */
        fun friendList(context: Context) {
            val intent = Intent(context, BlackListActivity::class.java).putExtra(EXTRA_BLACK, false)
                .singleTop()
            if (context !is Activity) {
                intent.newTask()
            }
            context.startActivity(intent)
        }
    }

    /**
     * Used only for the password check before joining a friend's room.
     */
    val joinViewModel: Lazy<SearchViewModel> = viewModels()

    /**
     * One Gson instance is shared by both adapters to parse each user's extension JSON into a
     * RoomMessage.
     */
    private val gson = Gson()

    private val blackListAdapter by lazy {
        object :
            BaseQuickAdapter<NimUserInfo, MessageViewHolder>(R.layout.item_message_attention) {

            /**
             * A block-list row hides the enter icon, styles tvButton as a white-text remove
             * button, and shows the user's gender badge, age, nickname and uid from the parsed
             * extension.
             */
            override fun convert(holder: MessageViewHolder, item: NimUserInfo) {
                val roomMessage = gson.fromJson(item.extension, RoomMessage::class.java)
                holder.setGone(R.id.ivEnter, true)
                    .setBackgroundResource(R.id.tvButton, R.drawable.black_button)
                    .setTextColorRes(R.id.tvButton, R.color.white)
                    .setText(R.id.tvButton, context.getString(R.string.remove))
                    .setBackgroundResource(
                        R.id.tvGender,
                        if (roomMessage.isMan()) R.mipmap.man_age else R.mipmap.woman_age
                    )
                    .setText(R.id.tvGender, roomMessage.age)
                    .setText(R.id.tvNick, item.name)
                    .setText(R.id.tvUserID, roomMessage.uid)
                val ivUserHilt = holder.getView<ImageView>(R.id.ivUserHilt)
                ivUserHilt.loadCircleImage(item.avatar)
            }
        }
    }

    private val friendsListAdapter by lazy {
        object :
            BaseQuickAdapter<NimUserInfo, MessageViewHolder>(R.layout.item_message_attention) {

            /**
             * A friend row leaves ivEnter and tvButton as the layout defines them, and labels the
             * user id field with the room id, e.g. "ID:123".
             */
            override fun convert(holder: MessageViewHolder, item: NimUserInfo) {
                val roomMessage = gson.fromJson(item.extension, RoomMessage::class.java)
                holder.setBackgroundResource(
                    R.id.tvGender,
                    if (roomMessage.isMan()) R.mipmap.man_age else R.mipmap.woman_age
                )
                    .setText(R.id.tvGender, roomMessage.age)
                    .setText(R.id.tvNick, item.name)
                    .setText(R.id.tvUserID, "ID:${roomMessage.wy_room_id}")
                val ivUserHilt = holder.getView<ImageView>(R.id.ivUserHilt)
                ivUserHilt.loadCircleImage(item.avatar)
            }
        }
    }

    private val userPopup by lazy {
        UserInfoWindow(this) { _, _, _ ->

        }
    }

    val isPasswordPopupWindow by lazy {
        IsPasswordPopupWindow(this) { _ -> }
    }

    override val viewModel: Lazy<MessageViewModel> = viewModels()

    override fun initUI() {
        // A refresh calls initData again, so it also resets the title before it requests the list.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object :
            OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                initData()
            }
        })
        // Only one adapter is put on the RecyclerView, but both are configured below, so both lazy
        // adapters are created either way.
        if (intent.getBooleanExtra(EXTRA_BLACK, false)) {
            findViewById<RecyclerView>(R.id.rvAttention).adapter = blackListAdapter
        } else {
            findViewById<RecyclerView>(R.id.rvAttention).adapter = friendsListAdapter
        }
        blackListAdapter.apply {
            addChildClickViewIds(R.id.tvButton, R.id.ivUserHilt)
            setOnItemChildClickListener { _, view, position ->
                if (view.id == R.id.tvButton) {
                    // The row is not removed here; it goes only when removeBlackLiveData returns
                    // the removed account.
                    viewModel.value.removeBlackList(this.data[position].account)
                } else if (view.id == R.id.ivUserHilt) {
                    userPopup.getUserInfo(this.data[position].account)
                    userPopup.showPopupWindow()
                }
            }
        }
        friendsListAdapter.apply {
            addChildClickViewIds(R.id.ivUserHilt, R.id.ivEnter)
            setOnItemChildClickListener { _, view, position ->
                if (view.id == R.id.ivUserHilt) {
                    userPopup.getUserInfo(this.data[position].account)
                    userPopup.showPopupWindow()
                } else if (view.id == R.id.ivEnter) {
                    // The room id is parsed again from the extension when the click happens; a
                    // null id sends no request.
                    val roomId =
                        gson.fromJson(this.data[position].extension, RoomMessage::class.java)
                            .wy_room_id
                    if (roomId != null) {
                        joinViewModel.value.isPassword(roomId)
                    }
                }
            }
            // Tapping anywhere else on a friend row opens a chat with that account.
            setOnItemClickListener { _, _, position ->
                ChatActivity.talkTo(this@BlackListActivity, this.data[position].account)
            }
        }
    }

    override fun initData() {
        if (intent.getBooleanExtra(EXTRA_BLACK, false)) {
            findViewById<TitleBar>(R.id.titleAttention).titleTextContent =
                this.getString(R.string.black_list)
            viewModel.value.blackList()
        } else {
            findViewById<TitleBar>(R.id.titleAttention).titleTextContent =
                this.getString(R.string.find_friend)
            viewModel.value.friendList()
        }
    }

    override fun initViewModel() {
        super.initViewModel()
        // Both list observers stop the refresh spinner, because either request can be the one in
        // flight; a null result is passed to setNewInstance as null.
        viewModel.value.blackListLiveData.observe(this) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            blackListAdapter.setNewInstance(it?.toMutableList())
        }
        viewModel.value.friendListLiveData.observe(this) {
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
            friendsListAdapter.setNewInstance(it?.toMutableList())
        }
        viewModel.value.removeBlackLiveData.observe(this) {
            // index of the last entry with the removed account
            var index = -1
            // The loop never breaks, so a later match overwrites an earlier one: with accounts [a,
            // b, a] and removed account a, index ends as 2.
            for ((i, data) in blackListAdapter.data.withIndex()) {
                if (data.account == it) {
                    index = i
                }
            }
            // Index stays -1 when no row matches, and nothing is removed then.
            if (index in 0 until blackListAdapter.data.size) {
                blackListAdapter.removeAt(index)
            }
        }
        joinViewModel.value.isPswLiveData.observe(this) {
            // A password-protected room opens the popup with its room id as a string; any other
            // room is entered directly, with an empty string as the third argument.
            if (it.is_password) {
                isPasswordPopupWindow.setRoomId(it.wy_room_id.toString())
                isPasswordPopupWindow.showPopupWindow()
            } else {
                AnchorRoomActivity.start(this, it.wy_room_id.toString(), "")
            }
        }
    }
}
