/*
 * Hands the view model's strangerList to the adapter by reference, so the list is only changed by
 * queryRecentMessage and the screen learns of each change through listStatusChangeLiveData, which
 * picks the matching notify call. The first query runs in initData and a new one on each pull to
 * refresh. Tapping a row opens ChatActivity with its contactId. Tapping the avatar loads that user
 * into one reused UserInfoWindow and shows it.
 */
package com.lorlara.dolphin.ui.message

import android.widget.ImageView
import androidx.activity.viewModels
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.common.widget.TitleBar
import com.lorlara.dolphin.R
import com.lorlara.dolphin.adapter.holder.MessageViewHolder
import com.lorlara.dolphin.entity.ListStatusParams
import com.lorlara.dolphin.entity.room.RoomMessage
import com.lorlara.dolphin.popup.UserInfoWindow
import com.lorlara.dolphin.viewmodel.StrangerViewModel
import com.netease.nimlib.sdk.msg.model.RecentContact
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Conversations with people who are not my friends (the strangers row of NotificationActivity),
 * kept up to date while open. A row opens the chat, its avatar the user's card.
 */
class StrangerListActivity : ViewModelActivity<StrangerViewModel>(R.layout.activity_recycler_view) {

    override val viewModel: Lazy<StrangerViewModel> = viewModels()
    /**
     * Parses the user's extension into a RoomMessage, of which only age is read.
     */
    private val gson = Gson()
    /**
     * Shows month, day, hour and minute, with no year, in the device's locale and time zone;
     * item.time is read as epoch milliseconds.
     */
    private val pattern = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())

    private val messageAdapter =
        object : BaseQuickAdapter<RecentContact, MessageViewHolder>(R.layout.item_message_recent) {

            override fun convert(holder: MessageViewHolder, item: RecentContact) {
                // Name, avatar and gender chip are set only in this callback, from the user looked
                // up by contactId; the rest of the row is filled below without waiting for it.
                holder.setUserInfo(item.contactId) {
                    holder.setText(R.id.tvStrangerStr, it.name)
                    holder.getView<ImageView>(R.id.ivStranger).loadCircleImage(it.avatar)
                    // Age and gender travel in the user's extension; without one they stay as they are.
                    gson.fromJson(it.extension, RoomMessage::class.java)?.let { roomMessage ->
                        holder.setText(R.id.tvGender, roomMessage.age).setBackgroundResource(
                            R.id.tvGender,
                            if (it.genderEnum.name == "MALE") R.mipmap.man_age else R.mipmap.woman_age
                        )
                    }
                }
                // The badge is hidden when unreadCount is 0, but its text is still set; a count of
                // 3 shows "3".
                holder.setText(R.id.tvMessageDate, pattern.format(Date(item.time)))
                    .setText(R.id.tvMessage, item.content)
                    .setVisible(R.id.tvMessageBadge, item.unreadCount > 0)
                    .setText(R.id.tvMessageBadge, item.unreadCount.toString())
            }
        }

    /**
     * Built on the first avatar tap and reused afterwards; its listener ignores all three
     * arguments.
     */
    private val userPopup: UserInfoWindow by lazy {
        UserInfoWindow(this) { _, _, _ -> }
    }

    override fun initUI() {
        findViewById<TitleBar>(R.id.titleBar).setTitleTextContent(getString(R.string.stranger_message))
        // With change animations off, POSITION_CHANGE updates redraw their rows in place, with no
        // cross-fade.
        findViewById<RecyclerView>(R.id.recyclerView).apply {
            adapter = messageAdapter
            (itemAnimator as? DefaultItemAnimator)?.supportsChangeAnimations = false
        }
        // The adapter shows the view model's own list; the observer below only notifies changes.
        messageAdapter.setNewInstance(viewModel.value.strangerList)
        // The position indexes messageAdapter.data, which is the view model's own list.
        messageAdapter.setOnItemClickListener { _, _, position ->
            ChatActivity.talkTo(this, messageAdapter.data[position].contactId)
        }
        // Once ivStranger is registered, taps on it go to the child listener below and not to the
        // row listener.
        messageAdapter.addChildClickViewIds(R.id.ivStranger)
        messageAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.ivStranger) {
                // A row without a contactId ignores the avatar tap.
                messageAdapter.data[position].contactId?.let {
                    userPopup.getUserInfo(it)
                    userPopup.showPopupWindow()
                }
            }
        }
        // A refresh re-runs the first query; the spinner stops when the RESTART status comes back.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            viewModel.value.queryRecentMessage()
        }
    }

    /**
     * initViewModel has already run, so the observer exists before the first answer arrives.
     */
    override fun initData() {
        viewModel.value.queryRecentMessage()
    }

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.listStatusChangeLiveData.observe(this) {
            // Only a RESTART ends the refresh. Passing fetchSuccess lets a failed fetch show as a
            // failed refresh.
            if (it.type == ListStatusParams.TYPE.RESTART) {
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(it.fetchSuccess)
            }
            // A failed fetch notifies nothing, so the rows on screen stay as they were.
            if (it.fetchSuccess) {
                when (it.type) {
                    ListStatusParams.TYPE.RESTART -> messageAdapter.notifyDataSetChanged()
                    // For example, startPosition 20 with size 10 announces rows 20 to 29 as new.
                    ListStatusParams.TYPE.LOAD_MORE -> messageAdapter.notifyItemRangeInserted(it.startPosition, it.size)
                    ListStatusParams.TYPE.POSITION_CHANGE -> messageAdapter.notifyItemRangeChanged(it.startPosition, it.size)
                    else -> {
                    }
                }
            }
        }
    }
}
