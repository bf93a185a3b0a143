/*
 * Shows a scrolling list of gift broadcast messages and a panel for one highlighted gift, all
 * driven by BroadViewModel. initData binds the adapter to the view model's message list, requests
 * history, starts the gift loop and handles the "look" button. Tapping that button asks the view
 * model whether the gift's room is password protected, and the answer comes back through
 * isPswLiveData. Depending on the answer, it either opens the password popup or enters the room
 * directly. initViewModel sets the chat room and watches two streams: list changes, which become
 * adapter notifications, and the highlighted gift, which fills the panel. The loop flag is toggled
 * by the resume, pause and hidden callbacks.
 */
package com.lorlara.dolphin.ui.home

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.lorlara.common.base.ViewModelFragment
import com.lorlara.common.config.Constant
import com.lorlara.common.extension.getUserInfo
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.dolphin.R
import com.lorlara.dolphin.adapter.SquareGiftAdapter
import com.lorlara.dolphin.entity.ListStatusParams
import com.lorlara.dolphin.entity.home.GiftTop
import com.lorlara.dolphin.popup.IsPasswordPopupWindow
import com.lorlara.dolphin.ui.room.AnchorRoomActivity
import com.lorlara.dolphin.viewmodel.BroadViewModel

class BroadcastGiftFragment : ViewModelFragment<BroadViewModel>(R.layout.fragment_broadcast_gift) {
    private val giftAdapter = SquareGiftAdapter()
    override val viewModel: Lazy<BroadViewModel> = viewModels()

    override fun initUI() {
        view?.findViewById<RecyclerView>(R.id.rvGift)?.run {
            adapter = giftAdapter
        }
    }

    override fun initData() {
        giftAdapter.addChildClickViewIds(R.id.tvLook)
        // The adapter reads the view model's messageList, so updates arrive as notifications from
        // listStatusChangeLiveData rather than as new lists.
        giftAdapter.setNewInstance(viewModel.value.messageList)
        giftAdapter.setOnItemChildClickListener { _, view, position ->
            val message = giftAdapter.data[position]
            val gson = Gson()
            if (view.id == R.id.tvLook) {
                // Serialising remoteExtension to JSON and parsing it back turns the message's
                // extension data into a typed GiftTop.
                val top = gson.fromJson(gson.toJson(message.remoteExtension), GiftTop::class.java)
                top.wy_room_id?.let {
                    // Nothing happens when the gift has no room id, so a message with no room
                    // cannot be opened.
                    viewModel.value.isPassword(it)
                }
            }
        }

        // The current time is the starting point for loading older messages.
        viewModel.value.historyList(System.currentTimeMillis())

        viewModel.value.getGiftLoop()

        // This observer is tied to the fragment's own lifecycle, while the observers in
        // initViewModel use viewLifecycleOwner.
        viewModel.value.isPswLiveData.observe(this) { isPwd ->
            if (isPwd.is_password) {
                isPasswordPopupWindow().setRoomId(isPwd.wy_room_id.toString())
                isPasswordPopupWindow().showPopupWindow()
            } else {
                // Rooms without a password are entered at once, with an empty string as the third
                // argument.
                AnchorRoomActivity.start(
                    requireContext(),
                    isPwd.wy_room_id.toString(),
                    ""
                )
            }
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Paired with onResume and onPause, this keeps the loop flag true only while the fragment
        // is both resumed and not hidden.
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

    /**
     * Created on first use and then reused, so each password prompt sets the room id on the same
     * popup instance.
     */
    private val popupWindow by lazy {
        IsPasswordPopupWindow(requireContext()) {

        }
    }

    fun isPasswordPopupWindow(): IsPasswordPopupWindow {
        return popupWindow
    }


    override fun initViewModel() {
        super.initViewModel()
        // The value is null when there is no user info or no gift_chatroom.
        viewModel.value.roomId = requireContext().getUserInfo()?.gift_chatroom

        viewModel.value.listStatusChangeLiveData.observe(viewLifecycleOwner, Observer { params ->
            when (params.type) {
                ListStatusParams.TYPE.FETCH_OLD -> {
                    // The start position and size come from the view model. The list then scrolls
                    // to position 0, so the top of the list is shown after the insert.
                    giftAdapter.notifyItemRangeInserted(
                        params.startPosition,
                        params.size
                    )
                    view?.findViewById<RecyclerView>(R.id.rvGift)?.smoothScrollToPosition(0)

                }
                ListStatusParams.TYPE.RESTART -> {
                    giftAdapter.notifyDataSetChanged()
                }
                else -> {
                }
            }
        })

        viewModel.value.giftLiveData.observe(viewLifecycleOwner, Observer { top ->
            if (top == null) {
                view?.findViewById<ImageView>(R.id.viewTopEmpty)
                    ?.visibility = View.VISIBLE
                view?.findViewById<LinearLayout>(R.id.viewTop)?.visibility = View.GONE
            } else {
                view?.findViewById<ImageView>(R.id.viewTopEmpty)
                    ?.visibility = View.GONE
                view?.findViewById<LinearLayout>(R.id.viewTop)?.visibility = View.VISIBLE
                view?.findViewById<TextView>(R.id.tvGiftDate)?.text = top.add_time
                top.gift_image?.let {
                    // gift_image is appended to Constant.baseUrl, so it is treated as a path
                    // relative to that base; with no image, the old avatar is left in place.
                    view?.findViewById<ImageView>(R.id.ivAvatar)
                        ?.loadCircleImage(Constant.baseUrl + it)
                }
                view?.findViewById<TextView>(R.id.tvGiftName)?.text = top.gift_name
                view?.findViewById<TextView>(R.id.tvGiftCount)
                    ?.text = getString(R.string.num_format, top.gift_num)
                view?.findViewById<TextView>(R.id.tvGiftDirection)?.text =
                    getString(R.string.direction_format, top.send_user?.name, top.receive_user?.name)
                view?.findViewById<TextView>(R.id.tvUSerID)
                    ?.text = getString(R.string.mine_id_format, top.wy_room_id)
            }
        })
    }

}
