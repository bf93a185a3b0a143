/*
 * Shows a recent-conversation screen with a pinned official row, a pinned stranger row and a list
 * of recent contacts. initUI binds the adapter to the view model's friendList, and initData starts
 * the recent-message query and then observes three LiveData streams. The adapter holds that same
 * list, so the screen picks up changes to it only through the ListStatusParams events. Tapping a
 * row opens a chat with that contact, and tapping its avatar opens a user info popup.
 */
package com.lorlara.dolphin.ui.message

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.common.extension.singleTop
import com.lorlara.dolphin.R
import com.lorlara.dolphin.adapter.holder.MessageViewHolder
import com.lorlara.dolphin.entity.ListStatusParams
import com.lorlara.dolphin.entity.room.RoomMessage
import com.lorlara.dolphin.popup.UserInfoWindow
import com.lorlara.dolphin.viewmodel.RecentViewModel
import com.netease.nimlib.sdk.msg.model.RecentContact
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class NotificationActivity : ViewModelActivity<RecentViewModel>(R.layout.activity_notification) {

    /**
     * viewModels() scopes the view model to this activity, so its state survives configuration
     * changes.
     */
    override val viewModel: Lazy<RecentViewModel> = viewModels()
    private val gson = Gson()
    /**
     * Shared by the list rows and both pinned rows; for example, 3 March at 14:05 shows as "03-03
     * 14:05" in the device locale.
     */
    private val pattern = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())

    /**
     * Profile fields come from the holder's lookup keyed by contactId. The date, text and unread
     * badge come straight from the RecentContact.
     */
    private val messageAdapter =
        object : BaseQuickAdapter<RecentContact, MessageViewHolder>(R.layout.item_message_recent) {

            override fun convert(holder: MessageViewHolder, item: RecentContact) {
                holder.setUserInfo(item.contactId) {
                    holder.setText(R.id.tvStrangerStr, it.name)
                    holder.getView<ImageView>(R.id.ivStranger).loadCircleImage(it.avatar)
                    // The user's extension JSON is parsed into RoomMessage, and the age badge is
                    // only set when parsing yields an object. A null result, such as from a null
                    // extension, skips it.
                    gson.fromJson(it.extension, RoomMessage::class.java)?.let { roomMessage ->
                        holder.setText(R.id.tvGender, roomMessage.age).setBackgroundResource(
                            R.id.tvGender,
                            if (it.genderEnum.name == "MALE") {
                                R.mipmap.man_age
                            } else {
                                R.mipmap.woman_age
                            }
                        )
                    }
                }
                // The badge text is set even at zero: 3 unread shows a visible "3", while 0 sets
                // "0" but hides it.
                holder.setText(R.id.tvMessageDate, pattern.format(Date(item.time)))
                    .setText(R.id.tvMessage, item.content)
                    .setVisible(R.id.tvMessageBadge, item.unreadCount > 0)
                    .setText(R.id.tvMessageBadge, item.unreadCount.toString())
            }
        }

    /**
     * Built on the first avatar tap. Its callback ignores all three arguments.
     */
    private val userPopup: UserInfoWindow by lazy {
        UserInfoWindow(this) { _, _, _ -> }
    }

    override fun initUI() {
        findViewById<RecyclerView>(R.id.rvMessage).apply {
            adapter = messageAdapter
            (itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        }
        // The avatar must be registered as a child click view, or the child click listener below
        // never fires for it.
        messageAdapter.addChildClickViewIds(R.id.ivStranger)
        // The adapter keeps the view model's list itself, so the range notifications in initData
        // refer to positions in that same list.
        messageAdapter.setNewInstance(viewModel.value.friendList)
        messageAdapter.setOnItemClickListener { _, _, position ->
            val contactId = messageAdapter.data[position].contactId
            ChatActivity.talkTo(this, contactId)
        }
        messageAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.ivStranger -> {
                    // A null contactId means no popup is shown.
                    messageAdapter.data[position].contactId?.let {
                        userPopup.getUserInfo(it)
                        userPopup.showPopupWindow()
                    }
                }
            }
        }

        findViewById<LinearLayout>(R.id.viewOfficial).setOnClickListener {
            // The official row always opens a chat with this fixed contact id instead of reading
            // it from the data.
            ChatActivity.talkTo(this, "58695869")
        }

        findViewById<ConstraintLayout>(R.id.viewStranger).setOnClickListener {
            startActivity(singleTop(Intent(this, StrangerListActivity::class.java)))
        }
    }

    override fun initData() {
        // The query starts before any observer is attached. LiveData delivers its latest value to
        // each observer once the observer becomes active, so no result is missed.
        viewModel.value.queryRecentMessage()
        viewModel.value.officialMessageLiveData.observe(this) {
            // A null official message resets the row to the empty placeholder and hides the badge.
            // INVISIBLE keeps the badge's space in the layout.
            if (it == null) {
                findViewById<TextView>(R.id.tvSystemDate).text = null
                findViewById<TextView>(R.id.tvSystemMessage).text =
                    getString(R.string.empty_system_message)
                findViewById<TextView>(R.id.tvSystemBadge).visibility =
                    View.INVISIBLE
            } else {
                findViewById<TextView>(R.id.tvSystemDate).text =
                    pattern.format(Date(it.time))
                findViewById<TextView>(R.id.tvSystemMessage).text =
                    it.content
                findViewById<TextView>(R.id.tvSystemBadge).apply {
                    visibility = if (it.unreadCount > 0) View.VISIBLE else View.INVISIBLE
                    text = it.unreadCount.toString()
                }
            }
        }
        viewModel.value.strangersLiveData.observe(this) {
            // Uses the same null handling as the official row, with the stranger placeholder text.
            if (it == null) {
                findViewById<TextView>(R.id.tvStrangerDate).text = null
                findViewById<TextView>(R.id.tvStrangerContent).text =
                    getString(R.string.empty_stranger_message)
                findViewById<TextView>(R.id.tvStrangerBadge).visibility =
                    View.INVISIBLE
            } else {
                findViewById<TextView>(R.id.tvStrangerDate).text = pattern.format(Date(it.time))
                findViewById<TextView>(R.id.tvStrangerContent).text = it.content
                findViewById<TextView>(R.id.tvStrangerBadge).apply {
                    visibility = if (it.unreadCount > 0) View.VISIBLE else View.INVISIBLE
                    text = it.unreadCount.toString()
                }
            }
        }
        viewModel.value.listStatusChangeLiveData.observe(this) {
            // A failed fetch leaves the list as it is.
            if (it.fetchSuccess) {
                when (it.type) {
                    // RESTART redraws everything. The two range types touch only startPosition
                    // through startPosition plus size minus one, so a start of 20 with a size of
                    // 10 updates rows 20 to 29.
                    ListStatusParams.TYPE.RESTART -> messageAdapter.notifyDataSetChanged()
                    ListStatusParams.TYPE.LOAD_MORE -> messageAdapter.notifyItemRangeInserted(
                        it.startPosition,
                        it.size
                    )
                    ListStatusParams.TYPE.POSITION_CHANGE -> messageAdapter.notifyItemRangeChanged(
                        it.startPosition,
                        it.size
                    )
                    else -> {}
                }
            }
        }
    }
}
