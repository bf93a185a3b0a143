/*
 * Shows the broadcast square: a message list, a popup for sending new messages, and a panel for
 * the pinned message with its countdown. The adapter is bound to the view model's own messageList
 * in initData. The listStatusChangeLiveData observer then tells the adapter which rows changed.
 * The pinned panel is redrawn from topLiveData, and the countdown text from countdownLiveData.
 * isLoopRunning is set true on resume or when the fragment is shown, and false on pause or when it
 * is hidden.
 */
package com.lorlara.dolphin.ui.home

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.common.base.ViewModelFragment
import com.lorlara.common.extension.getUserInfo
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.common.extension.singleTop
import com.lorlara.common.widget.LevelView
import com.lorlara.dolphin.R
import com.lorlara.dolphin.adapter.SquareAdapter
import com.lorlara.dolphin.entity.ListStatusParams
import com.lorlara.dolphin.popup.UserInfoWindow
import com.lorlara.dolphin.popup.room.SendMsgPopupWindow
import com.lorlara.dolphin.viewmodel.BroadViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 广场广播
 */
class BroadcastSquareFragment : ViewModelFragment<BroadViewModel>(R.layout.fragment_broadcast_square) {
    private val messageAdapter = SquareAdapter()

    /**
     * Used only for the pinned message's date. add_time is in seconds, so it is multiplied by 1000
     * before formatting.
     */
    private val pattern = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())

    /**
     * The popup is created lazily, so requireContext() is first called on a click, after the
     * fragment is attached. Text entered in it is passed straight to the view model's sendMessage.
     */
    private val sendMsgPopupWindow: SendMsgPopupWindow by lazy {
        SendMsgPopupWindow(requireContext()) {
            viewModel.value.sendMessage(it)
        }.apply {
            setViewStep(1)
        }
    }

    private val userPopup: UserInfoWindow by lazy {
        // 回调无需处理
        UserInfoWindow(requireContext()) { _, _, _ -> }
    }

    /**
     * viewModels() scopes the view model to this fragment, so the list and loop flag last only as
     * long as the fragment does.
     */
    override val viewModel: Lazy<BroadViewModel> = viewModels()

    override fun initUI() {
        requireView().findViewById<RecyclerView>(R.id.rvBroadcast).adapter = messageAdapter
        messageAdapter.addChildClickViewIds(R.id.ivAvatar)
        messageAdapter.setOnItemChildClickListener { _, view, position ->
            val message = messageAdapter.data[position]
            if (view.id == R.id.ivAvatar) {
                // The user's info is requested by fromAccount before the popup is shown.
                userPopup.getUserInfo(message.fromAccount)
                userPopup.showPopupWindow()
            }
        }

        requireView().findViewById<LinearLayout>(R.id.frameComment).setOnClickListener {
            sendMsgPopupWindow.showPopupWindow()
        }
        requireView().findViewById<ImageView>(R.id.ivTop).setOnClickListener {
            startActivity(Intent(context, BuyTopActivity::class.java).singleTop())
        }
    }

    override fun initData() {
        // setNewInstance makes the adapter use the view model's list instance, so the notify calls
        // below show changes the view model makes to that list.
        messageAdapter.setNewInstance(viewModel.value.messageList)
        // 拉取历史消息
        viewModel.value.historyList(System.currentTimeMillis())
        // 获取广场置顶信息
        viewModel.value.getTopLoop()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // A hidden fragment stops the loop and a shown one restarts it, on top of the onResume and
        // onPause handling.
        viewModel.value.isLoopRunning = !hidden
    }

    override fun onResume() {
        super.onResume()
        viewModel.value.isLoopRunning = true
    }

    override fun onPause() {
        super.onPause()
        viewModel.value.isLoopRunning = false
    }

    override fun initViewModel() {
        super.initViewModel()
        // roomId stays null when no user info is stored.
        viewModel.value.roomId = requireContext().getUserInfo()?.index_chatroom
        viewModel.value.listStatusChangeLiveData.observe(viewLifecycleOwner) {
            when (it.type) {
                ListStatusParams.TYPE.RESTART -> {
                    // 历史消息，一次性获取并替换
                    messageAdapter.notifyDataSetChanged()
                }
                ListStatusParams.TYPE.FETCH_OLD -> {
                    // Only the rows from startPosition up to startPosition plus size are inserted,
                    // then the list scrolls to the top.
                    messageAdapter.notifyItemRangeInserted(it.startPosition, it.size)
                    requireView().findViewById<RecyclerView>(R.id.rvBroadcast).smoothScrollToPosition(0)
                }
                else -> {
                }
            }
        }
        viewModel.value.topLiveData.observe(viewLifecycleOwner) {
            // A null pinned message shows the empty placeholder and hides the detail panel.
            if (null == it) {
                requireView().findViewById<ImageView>(R.id.viewTopEmpty).visibility = View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.viewTop).visibility = View.GONE
            } else {
                requireView().findViewById<ImageView>(R.id.viewTopEmpty).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.viewTop).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvTopPrice).text = getString(R.string.top_price_format, it.price)
                // A missing user or avatar falls back to an empty string.
                requireView().findViewById<ImageView>(R.id.ivAvatar).loadCircleImage(it.user?.avatar ?: "")
                requireView().findViewById<TextView>(R.id.tvUserLevel).text = getString(R.string.level_format, it.user?.charm_level)
                requireView().findViewById<LevelView>(R.id.levelView).setLevel(it.user?.wealth_level, it.user?.wealth?.image)
                requireView().findViewById<TextView>(R.id.tvName).text = it.user?.name
                requireView().findViewById<TextView>(R.id.ivGender).text = it.user?.age
                // Only sex "1" picks the man_age background; any other value, null included, picks
                // woman_age.
                requireView().findViewById<TextView>(R.id.ivGender).setBackgroundResource(if(it.user?.sex == "1") R.mipmap.man_age else R.mipmap.woman_age)
                requireView().findViewById<TextView>(R.id.tvContent).text = it.content
                val time = it.add_time?.toLong()
                // If add_time is null, the date text keeps its previous value.
                time?.let { t ->
                    requireView().findViewById<TextView>(R.id.tvDate).text = pattern.format(Date(t * 1000))
                }
            }
        }
        viewModel.value.countdownLiveData.observe(viewLifecycleOwner) {
            // Values of zero or less leave the last countdown text on screen.
            if (it > 0) {
                requireView().findViewById<TextView>(R.id.tvCountdown).apply {
                    // For example, 125 gives minutes 125 / 60 = 2 and seconds 125 % 60 = 5, padded
                    // to "02分05秒".
                    val countdown = buildString {
                        append(if (it / 60 < 10) "0" else "")
                        append(it / 60)
                        append("分")
                        append(if (it % 60 < 10) "0" else "")
                        append(it % 60)
                        append("秒")
                    }
                    text = countdown
                }
            }
        }
    }
}
