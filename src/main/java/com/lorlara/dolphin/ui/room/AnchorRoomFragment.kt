/*
 * Runs the host (anchor) side of a voice-room screen. Clicks on buttons and seats become requests
 * to the activity-scoped RoomViewModel, RoomBoxViewModel and MineViewModel, and the LiveData
 * observers set up in initViewModel draw the answers and open popups. A seat-status list fills an
 * eight-cell grid plus two separate seats, "9" (ivPitOne) and "10" (ivBoos). A seat click calls
 * mikeStatus, and the reply is routed by seat number, seat status and role. The fields wy_room_id,
 * myID, role, isAttendance and onMikeNo are written by initData, the join result and seat updates,
 * and are read by click handlers and by the top-level factory functions below the class, which
 * build the lazily created popups.
 */
package com.lorlara.dolphin.ui.room

import android.content.Intent
import android.os.Environment
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.common.base.Application
import com.lorlara.common.base.ViewModelFragment
import com.lorlara.common.extension.getRoomMsg
import com.lorlara.common.extension.getUserInfo
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.common.extension.px
import com.lorlara.common.extension.saveRoomMsg
import com.lorlara.common.extension.singleTop
import com.lorlara.common.utils.AttachmentStore
import com.lorlara.common.widget.SpreadView
import com.lorlara.dolphin.R
import com.lorlara.dolphin.adapter.room.RoomMessageAdapter
import com.lorlara.dolphin.entity.room.LocalMusic
import com.lorlara.dolphin.entity.room.MikeStatus
import com.lorlara.dolphin.entity.room.RoomMessage
import com.lorlara.dolphin.popup.UserInfoWindow
import com.lorlara.dolphin.popup.gift.SendGiftBlurPopupWindow
import com.lorlara.dolphin.popup.room.BoxRulePopupWindow
import com.lorlara.dolphin.popup.room.BroadcastSquarePopupWindow
import com.lorlara.dolphin.popup.room.ControlStationWindow
import com.lorlara.dolphin.popup.room.DrawRecordPopupWindow
import com.lorlara.dolphin.popup.room.FindingJackpotWindow
import com.lorlara.dolphin.popup.room.FindingNemoWindow
import com.lorlara.dolphin.popup.room.GiftTrailPopupWindow
import com.lorlara.dolphin.popup.room.GodHaoPopupWindow
import com.lorlara.dolphin.popup.room.LuckyDrawListPopupWindow
import com.lorlara.dolphin.popup.room.MSequencePopupWindow
import com.lorlara.dolphin.popup.room.MessagePopupWindow
import com.lorlara.dolphin.popup.room.MySofaWindow
import com.lorlara.dolphin.popup.room.ObtainPopupWindow
import com.lorlara.dolphin.popup.room.RoomManagePopupWindow
import com.lorlara.dolphin.popup.room.RoomPlayerPopupWindow
import com.lorlara.dolphin.popup.room.RoomTipsWindow
import com.lorlara.dolphin.popup.room.SendBrowPopupWindow
import com.lorlara.dolphin.popup.room.SendMsgPopupWindow
import com.lorlara.dolphin.popup.room.UpRoomTopicWindow
import com.lorlara.dolphin.ui.find.WeekRankActivity
import com.lorlara.dolphin.ui.home.BroadcastSquareActivity
import com.lorlara.dolphin.viewmodel.MineViewModel
import com.lorlara.dolphin.viewmodel.RoomBoxViewModel
import com.lorlara.dolphin.viewmodel.RoomViewModel
import com.netease.nimlib.sdk.avchat.AVChatManager
import com.netease.nimlib.sdk.avchat.AVChatNetDetectCallback
import com.netease.nimlib.sdk.avchat.AVChatNetDetector
import java.io.File
import java.text.DecimalFormat
import java.util.ArrayList
import kotlin.Lazy
import kotlin.collections.mutableListOf

/**
 * Fragment whose layout is fragment_anchor_room. Each view is looked up through requireView() at
 * the point of use, so every handler and observer here assumes the view exists when it runs.
 */
class AnchorRoomFragment : ViewModelFragment<RoomViewModel>(R.layout.fragment_anchor_room) {

    companion object {
        fun newInstance() = AnchorRoomFragment()
    }

    /**
     * True while the current user holds a seat. It is set by the join result, by a seat list that
     * contains myID, and by mikeUpLiveListData. It is cleared by mikeLiveListData and by
     * theActiveListData when the id is myID. It gates the microphone toggle, the music panel and
     * the room-music button.
     */
    var isAttendance: Boolean = false
    /**
     * Adapter for the seat grid, built in initRecyclerView. Code that runs before that, or without
     * a view, reaches it through safe calls.
     */
    private var mAdapter: BaseQuickAdapter<MikeStatus, BaseViewHolder>? = null

    /**
     * Points into the item_msg_head header view that initRecyclerView inflates and attaches to
     * msgAdapter.
     */
    var tvAdd: TextView? = null

    /**
     * Message list adapter. Data index 0 is overwritten in place by type-2 messages and index 1 by
     * the welcome text from the join result; every other message is appended.
     */
    var msgAdapter = RoomMessageAdapter()

    /**
     * Eight empty placeholders shown in the grid until the first status list arrives; each later
     * list replaces them with its first eight entries.
     */
    private var mikeList: MutableList<MikeStatus> = mutableListOf(
        MikeStatus(),
        MikeStatus(),
        MikeStatus(),
        MikeStatus(),
        MikeStatus(),
        MikeStatus(),
        MikeStatus(),
        MikeStatus()
    )

    /**
     * Latest list from musicListLiveData; a mutable copy is handed to the room player popup.
     */
    private var musicList: List<LocalMusic> = ArrayList()

    /**
     * activityViewModels gives the instance owned by the host activity, so every fragment of that
     * activity shares it and its LiveData values.
     */
    override var viewModel: Lazy<RoomViewModel> = activityViewModels<RoomViewModel>()

    /**
     * Stays empty until joinRoomLiveData fills it. Nearly every request here passes it, so
     * requests sent before the join carry an empty id.
     */
    var wy_room_id: String = ""//网易云房间id
    /**
     * Filled by a string template in initData, so a null source value becomes the text "null".
     */
    var index_chatroom: String = ""
    /**
     * Built as "${user?.id}", so with no user it is the text "null". It is compared as a string
     * with seat uid and user id values to find the user's own seat.
     */
    var myID: String = ""//用户id
    /**
     * Checks use role < 3 to mean owner or admin, which gets the manage popup, and role == 1 alone
     * for editing the topic.
     */
    var role: Int = 3 // 1房主 2管理 3普通用户
    val boxViewModel: Lazy<RoomBoxViewModel> = activityViewModels<RoomBoxViewModel>()
    val mineViewModel: Lazy<MineViewModel> = activityViewModels<MineViewModel>()

    /**
     * Wires every click listener. The seat clicks only send mikeStatus; what happens next is
     * decided in the mikeStatusLiveData observer.
     */
    override fun initUI() {

        initRecyclerView()

        // The sofa seat outside the grid is seat number "9".
        requireView().findViewById<ImageView>(R.id.ivPitOne).setOnClickListener {
            viewModel.value.mikeStatus(wy_room_id, "9")
        }

        // The boss seat outside the grid is seat number "10".
        requireView().findViewById<ImageView>(R.id.ivBoos).setOnClickListener {
            viewModel.value.mikeStatus(wy_room_id, "10")
        }

        // Only requests the box configuration; this handler opens nothing itself. The box windows
        // are opened from the boxTypeLiveData and openBoxLiveData observers.
        requireView().findViewById<ImageView>(R.id.ivFindingNemo).setOnClickListener {
            boxViewModel.value.getBoxConfig()
        }

        requireView().findViewById<TextView>(R.id.tvChat).setOnClickListener {
            sendMsgPopupWindow.showPopupWindow()
        }

        // Opens the emoji picker only when the user has a seat number (onMikeNo) and the emoji
        // list loaded by getBrow in initData has arrived; otherwise the click does nothing.
        requireView().findViewById<ImageView>(R.id.ivChat).setOnClickListener {
            if (onMikeNo != null) {
                val list = boxViewModel.value.browListLiveData.value
                if (list != null) {
                    sendBrowPopupWindow.setData(list)
                    sendBrowPopupWindow.showPopupWindow()
                }
            }
        }

        requireView().findViewById<ImageView>(R.id.ivMsg).setOnClickListener {
            messagePopupWindow.showPopupWindow()
        }

        // Off-seat, the click asks for a seat with an empty seat number. On-seat, the selected
        // state before the click chooses the action: selected mutes locally and sends closeMike,
        // unselected unmutes and sends openMike; the state is flipped afterwards. With onMikeNo
        // unset, the template sends the text "null".
        requireView().findViewById<ImageView>(R.id.ivMicrophone).setOnClickListener {
            if (!isAttendance) {
                viewModel.value.mikeUp(wy_room_id, "", myID)
            } else {

                if (it.isSelected) {
                    AVChatManager.getInstance().setMicrophoneMute(true)
                    viewModel.value.closeMike(wy_room_id, "$onMikeNo")
                } else {
                    AVChatManager.getInstance().setMicrophoneMute(false)
                    viewModel.value.openMike(wy_room_id, "$onMikeNo")
                }
                it.isSelected = !it.isSelected
            }
        }

        requireView().findViewById<ImageView>(R.id.ivVolume).setOnClickListener {
            startActivity(
                Intent(context, BroadcastSquareActivity::class.java).singleTop()
            )
        }

        // Toggles the music panel only while seated; otherwise a toast asks the user to take a
        // seat first.
        requireView().findViewById<ImageView>(R.id.ivMusicList).setOnClickListener {
            if (isAttendance) {
                it.isSelected = !it.isSelected
                if (it.isSelected) {
                    requireView().findViewById<LinearLayout>(R.id.llMusic).visibility =
                        View.VISIBLE
                } else {
                    requireView().findViewById<LinearLayout>(R.id.llMusic).visibility = View.GONE
                }
            } else {
                showMessage("请先上麦再操作")
            }
        }

        // Hides the music panel, hands the ten sound names in soundList to the control station and
        // shows it.
        requireView().findViewById<TextView>(R.id.tvTuner).setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.llMusic).visibility = View.GONE
            controlStationWindow.updateUI(soundList)
            controlStationWindow.showPopupWindow()
        }

        requireView().findViewById<TextView>(R.id.tvPlayer).setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.llMusic).visibility = View.GONE
            // PlayerActivity is started with PLAYER_CODE as the request code.
            startActivityForResult(
                Intent(requireContext(), PlayerActivity::class.java),
                PLAYER_CODE
            )
        }

        requireView().findViewById<ImageView>(R.id.ivVoiceTube).setOnClickListener {
            // The list is loaded for this room, user and role before the popup is shown.
            mSequencePopupWindow.mikeList(wy_room_id, myID, role)
            mSequencePopupWindow.showPopupWindow()
        }

        requireView().findViewById<ImageView>(R.id.ivGift).setOnClickListener {
            // Fetches the balance and the seated users. The gift popup itself is shown by the
            // packageListLiveData observer, and the balance is filled in by the mineInfoLiveData
            // observer.
            mineViewModel.value.mineInfo()
            viewModel.value.allMikeUser(wy_room_id)
        }

        requireView().findViewById<TextView>(R.id.tvTips).setOnClickListener {
            // Only the owner (role 1) may edit the room topic; for other roles the click is
            // ignored.
            if (role == 1) {
                updatePopupWindow.showPopupWindow()
            }
        }

        requireView().findViewById<ImageView>(R.id.ivRichList).setOnClickListener {
            // Asks the shared view model to switch to index 0; the room-manage popup uses index 2
            // through the same call.
            viewModel.value.fragmentIndex(0)
        }

        requireView().findViewById<ImageView>(R.id.ivRoomMusic).setOnClickListener {
            // Fetches background music and shows the player right away; the track list fills in
            // later through musicListLiveData.
            if (isAttendance) {
                viewModel.value.roomBgm()
                roomPlayerPopupWindow.showPopupWindow()
            } else {
                showMessage("请先上麦再操作")
            }
        }

        requireView().findViewById<ImageView>(R.id.ivMichaelChow).setOnClickListener {
            WeekRankActivity.startActivity(requireContext())
        }
    }

    /**
     * 初始化列表
     */
    private fun initRecyclerView() {

        // Inflated with no parent, so this header is built on its own and only attached when
        // addHeaderView runs at the end.
        val view = layoutInflater.inflate(R.layout.item_msg_head, null)
        tvAdd = view.findViewById(R.id.tvAdd)

        // 麦位列表
        mAdapter = createPitAdapter(R.layout.item_pit)

        // Four columns hold the eight seats as two rows. Grid position p maps to seat p+1, so
        // position 0 is seat "1" and position 7 is seat "8".
        requireView().findViewById<RecyclerView>(R.id.rvPit).apply {
            layoutManager = GridLayoutManager(context, 4)
            adapter = mAdapter
            (itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        }
        // Example: tapping position 3 requests the status of seat "4".
        mAdapter?.setOnItemClickListener { _, _, position ->
            viewModel.value.mikeStatus(wy_room_id, "${position + 1}")
        }

        // 消息列表
        requireView().findViewById<RecyclerView>(R.id.rvMessage).apply {
            // The custom divider is applied only if the drawable resolves; otherwise
            // DividerItemDecoration keeps its default divider.
            val dividerDrawable =
                context.getDrawable(R.drawable.divider_vertical_10)?.apply {
                    setBounds(intrinsicWidth, 0, intrinsicWidth, 0)
                }
            val decoration = DividerItemDecoration(
                context, DividerItemDecoration.VERTICAL
            ).apply {
                dividerDrawable?.let { setDrawable(it) }
            }
            addItemDecoration(decoration)
            layoutManager = LinearLayoutManager(requireContext())
            adapter = msgAdapter
        }
        // Message rows have a click listener that does nothing.
        msgAdapter.setOnItemClickListener { _, _, _ -> }
        // The header takes adapter position 0, so data index n sits at adapter position n+1.
        msgAdapter.addHeaderView(view)
    }

    /**
     * Every time the fragment is shown again through show/hide, all message rows are rebound.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            msgAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Runs network detection, copies the sound files, reads the user id, shows the placeholder
     * seats and requests the emoji list. The observers compare seats against myID, so seat matches
     * only work once it is set here.
     */
    override fun initData() {
        // 网络状态
        detectNetwork()

        // 拷贝音效文件
        copyMusicFile()

        // 用户信息
        Application.instance.getUserInfo()?.apply {
            // Inside apply the receiver has its own index_chatroom, so the qualified this is
            // needed to write the fragment's field instead of the receiver's.
            this@AnchorRoomFragment.index_chatroom = "$index_chatroom"
            myID = "${user?.id}"
        }

        // 默认麦位列表
        mAdapter?.setNewInstance(mikeList)
        // 表情列表
        boxViewModel.value.getBrow()
    }

    override fun initViewModel() {
        super.initViewModel()

        // Messages from the box view model are shown only when non-null.
        boxViewModel.value.showMessageLiveData.observe(this) {
            it?.let { showMessage(it) }
        }

        boxViewModel.value.roomLiveData.observe(this) { it ->
            requireView().findViewById<TextView>(R.id.tvTips)?.run {
                text = "${it.room?.topic}"
            }
        }
        // 刷新房间信息
        viewModel.value.updateRoomInfoLiveData.observe(this) {

            // A room-info refresh is answered by reloading room info for the current wy_room_id.
            boxViewModel.value.roomInfo(wy_room_id)

        }
        // 进入房间
        viewModel.value.joinRoomLiveData.observe(this) { it ->
            this.wy_room_id = "${it.room?.wy_room_id}"
            // The join result overwrites rtmp_task, role and isAttendance together. Handlers
            // running before it see the defaults: no seat, role 3.
            this.rtmp_task = it.rtmp_task
            this.role = it.role
            this.isAttendance = it.isAttendance
            requireView().findViewById<TextView>(R.id.tvTips)?.run {
                text = "${it.room?.topic}"
            }

            // The welcome text is written into data index 1 as a type-1 message, replacing
            // whatever was there.
            val roomMessage = RoomMessage().apply {
                content = it.room?.welcome
                type = 1
            }
            msgAdapter?.setData(1, roomMessage)
            msgAdapter?.notifyDataSetChanged()
            // Only shows the music button; nothing here hides it when the user is off-seat.
            if (isAttendance) {
                requireView().findViewById<ImageView>(R.id.ivRoomMusic).visibility = View.VISIBLE
            }
            // Seat number and mute flag come straight from the join result.
            onMikeNo = it.roomMikeNo
            requireView().findViewById<ImageView>(R.id.ivMicrophone).isSelected =
                it.isMicrophoneMute
        }

        // 麦位列表
        viewModel.value.allMileStatusListData.observe(this) { it ->
            mikeList = it.subList(0, 8).toMutableList()
            // The grid gets a fresh copy of the first eight entries, so later edits to mikeList do
            // not touch the source list.
            mAdapter?.setNewInstance(mikeList)
            mAdapter?.notifyDataSetChanged()

            // The list must hold at least ten entries: 0–7 fill the grid, 8 is seat "9" and 9 is
            // seat "10". A shorter list makes subList or the index access throw.
            val pitOneSeat = it[8]

            if (pitOneSeat != null) {
                // Status 3 is a banned seat. Its name is cleared and the love value is made
                // INVISIBLE, so it keeps its layout space.
                if (pitOneSeat.status == 3) {
                    requireView().findViewById<ImageView>(R.id.ivPitOne)
                        .loadCircleImage(R.mipmap.banned_mike)
                    requireView().findViewById<TextView>(R.id.tvPitOneName).text = ""
                    requireView().findViewById<FrameLayout>(R.id.flLoveValue).visibility =
                        View.INVISIBLE
                } else {
                    // An empty seat shows the sofa image.
                    if (pitOneSeat.user == null) {
                        requireView().findViewById<ImageView>(R.id.ivPitOne)
                            .setImageResource(R.mipmap.room_sofa)
                        requireView().findViewById<TextView>(R.id.tvPitOneName).text = ""
                        requireView().findViewById<FrameLayout>(R.id.flLoveValue).visibility =
                            View.INVISIBLE
                    } else {
                        // Finding the user's own uid while isAttendance is false switches audio
                        // from playback to live RTC in a fixed order: release the player, enable
                        // RTC, join the audio room. Setting the flag afterwards stops later lists
                        // from repeating the switch.
                        if (pitOneSeat.uid == myID) {
                            onMikeNo = pitOneSeat.mike_no
                            if (!isAttendance) {
                                requireView().findViewById<ImageView>(R.id.ivRoomMusic).visibility =
                                    View.VISIBLE
                                viewModel.value.releasePlayer()
                                viewModel.value.enableLiveRtc()
                                viewModel.value.joinRoomWy(wy_room_id)
                                isAttendance = true
                            }
                        }

                        requireView().findViewById<ImageView>(R.id.ivPitOne)
                            .loadCircleImage("${pitOneSeat.user?.avatar}")
                        requireView().findViewById<TextView>(R.id.tvPitOneName).text =
                            pitOneSeat.user?.name
                        requireView().findViewById<FrameLayout>(R.id.flLoveValue).visibility =
                            View.VISIBLE
                        // Values above 9999 are shown in units of ten thousand with one decimal.
                        // For example, 12345 becomes 1.2345 and shows as "1.2w", 10000 shows as
                        // "1.0w", and 9999 stays "9999".
                        val lv = if (pitOneSeat.love_value > 9999) {
                            val df = DecimalFormat("#.0")
                            val d = pitOneSeat.love_value.toDouble().div(10000)
                            "${df.format(d)}w"
                        } else {
                            "${pitOneSeat.love_value}"
                        }
                        requireView().findViewById<TextView>(R.id.tvLoveValue).text = lv
                    }
                }
            }

            // The boss seat checks only whether it has a user; its status is not read.
            val boosSeat = it[9]

            if (boosSeat != null) {
                if (boosSeat.user == null) {
                    requireView().findViewById<ImageView>(R.id.ivBoos)
                        .loadCircleImage(R.mipmap.room_boos)
                    requireView().findViewById<TextView>(R.id.tvBoosName).text = ""
                } else {
                    // Same own-seat detection and audio switch as the sofa seat.
                    if (myID == boosSeat.uid) {
                        onMikeNo = boosSeat.mike_no

                        if (!isAttendance) {
                            requireView().findViewById<ImageView>(R.id.ivRoomMusic).visibility =
                                View.VISIBLE
                            viewModel.value.releasePlayer()
                            viewModel.value.enableLiveRtc()
                            viewModel.value.joinRoomWy(wy_room_id)
                            isAttendance = true
                        }
                    }
                    requireView().findViewById<ImageView>(R.id.ivBoos)
                        .loadCircleImage("${boosSeat.user?.avatar}")
                    requireView().findViewById<TextView>(R.id.tvBoosName).text =
                        boosSeat.user?.name
                }
            }



            // The grid seats repeat the own-seat check. Only here the matching seat is also pushed
            // into mikeStatusLiveData, which runs the seat observer below while isAttendance is
            // still false.
            it.subList(0, 8).forEach { item ->
                if (item.user != null && myID == item.uid) {
                    onMikeNo = item.mike_no
                    if (!isAttendance) {
                        viewModel.value.mikeStatusLiveData.value = item
                        requireView().findViewById<ImageView>(R.id.ivRoomMusic).visibility =
                            View.VISIBLE
                        viewModel.value.releasePlayer()
                        viewModel.value.enableLiveRtc()
                        viewModel.value.joinRoomWy(wy_room_id)
                        isAttendance = true
                    }
                }
            }
        }

        // 点击麦位
        viewModel.value.mikeStatusLiveData.observe(this) {
            // Routes by seat number: "9" is the sofa, "10" the boss seat, and anything else a grid
            // seat. Inside, status 0 is empty, 3 banned, 4 mic-disabled, and any other value
            // occupied.
            when (it.mike_no) {
                "9" -> {
                    when (it.status) {
                        0 -> { // 空位置
                            // On an empty seat, managers get the manage popup. Regular users move
                            // seats if they already hold one, or take the seat if not.
                            if (role < 3) {
                                roomManagePopupWindow.updateSofa(it, isAttendance)
                                roomManagePopupWindow.showPopupWindow()
                            } else {
                                if (isAttendance) {
                                    viewModel.value.mikeMove(wy_room_id, "${it.mike_no}", myID)
                                } else {
                                    viewModel.value.mikeUp(wy_room_id, "${it.mike_no}", myID)
                                }
                            }

                        }
                        3 -> { // 封麦
                            if (role < 3) {
                                roomManagePopupWindow.updateSofa(it, isAttendance)
                                roomManagePopupWindow.showPopupWindow()
                            } else {
                                showMessage("该位置已被封禁")
                            }
                        }
                        4 -> { // 禁麦
                            if (role < 3) {
                                roomManagePopupWindow.updateSofa(it, isAttendance)
                                roomManagePopupWindow.showPopupWindow()
                            } else {
                                showMessage("该位置已被禁麦")
                            }
                        }
                        else -> { // 正常
                            // For an occupied seat, the user's own seat opens mySofaWindow and
                            // anyone else's opens that user's info. With no user attached, nothing
                            // opens.
                            it.user?.let { user ->
                                if (user.id == myID) {
                                    mySofaWindow.showPopupWindow()
                                } else {
                                    userInfoWindow.apply {
                                        getUserInfo("${user.id}", wy_room_id, role, it)
                                        showPopupWindow()
                                    }
                                }
                            }
                        }
                    }
                }
                "10" -> {
                    // Managers get the manage popup for the boss seat whatever its status. Others
                    // get the boss popup, which is only refreshed with the holder's name and
                    // avatar when the status is non-zero.
                    if (role < 3) {
                        roomManagePopupWindow.updateSofa(it, isAttendance)
                        roomManagePopupWindow.showPopupWindow()
                    } else {
                        godHaoPopupWindow.apply {
                            if (it.status != 0) {
                                updateUI("${it.user?.name}", "${it.user?.avatar}")
                            }
                            showPopupWindow()
                        }
                    }
                }
                else -> {

                    // Grid seats get the same status handling as seat "9".
                    when (it.status) {
                        0 -> { // 空位置
                            if (role < 3) {
                                roomManagePopupWindow.updateSofa(it, isAttendance)
                                roomManagePopupWindow.showPopupWindow()
                            } else {
                                if (isAttendance) {
                                    viewModel.value.mikeMove(wy_room_id, "${it.mike_no}", myID)
                                } else {
                                    viewModel.value.mikeUp(wy_room_id, "${it.mike_no}", myID)
                                }
                            }

                        }
                        3 -> { // 封麦
                            if (role < 3) {
                                roomManagePopupWindow.updateSofa(it, isAttendance)
                                roomManagePopupWindow.showPopupWindow()
                            } else {
                                showMessage("该位置已被封禁")
                            }
                        }
                        4 -> { // 禁麦
                            if (role < 3) {
                                roomManagePopupWindow.updateSofa(it, isAttendance)
                                roomManagePopupWindow.showPopupWindow()
                            } else {
                                showMessage("该位置已被禁麦")
                            }
                        }
                        else -> { // 正常
                            it.user?.let { user ->
                                if (user.id == myID) {
                                    mySofaWindow.showPopupWindow()
                                } else {
                                    userInfoWindow.apply {
                                        getUserInfo("${user.id}", wy_room_id, role, it)
                                        showPopupWindow()
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // After routing, a seat that belongs to the user while seated triggers another join of
            // the audio room.
            if (it.user != null) {
                if (it.user!!.id == myID) {
                    if (isAttendance) {
                        viewModel.value.joinRoomWy(wy_room_id)
                    }
                }
            }
        }

        // 上麦
        viewModel.value.mikeUpLiveListData.observe(this) {
            // A successful seat request runs the same playback-to-RTC switch as the own-seat
            // detection, and marks the user as seated.
            isAttendance = true
            requireView().findViewById<ImageView>(R.id.ivRoomMusic).visibility = View.VISIBLE
            viewModel.value.releasePlayer()
            viewModel.value.enableLiveRtc()
            viewModel.value.joinRoomWy(wy_room_id)
        }
        // 礼物列表
        viewModel.value.packageListLiveData.observe(this) {
            // The gift popup opens here with an empty first argument and the users and gifts from
            // the package list.
            giftPopupWindow.setGiftList("", it.user, it.gift)
            giftPopupWindow.showPopupWindow()
        }
        // 我的礼物
        viewModel.value.backpackListLiveData.observe(this) {
            giftPopupWindow.setPackageList(it)
        }
        // 接收到消息
        viewModel.value.messageListData.observe(this) { message ->
            Application.instance.getRoomMsg()?.let {
                Application.instance.saveRoomMsg(it.toInt() + 1)
            }
            // Type 2 replaces data index 0 without scrolling; all other types are appended and the
            // list scrolls.
            if (message.type == 2) {
                msgAdapter?.setData(0, message)
            } else {
                msgAdapter?.addData(message)
                msgAdapter?.notifyDataSetChanged()
                // Because the header takes adapter position 0, the data size equals the last
                // adapter position. For example, 5 messages means positions 0–5, so the list
                // scrolls to 5.
                val lastPosition = msgAdapter.data?.size
                requireView().findViewById<RecyclerView>(R.id.rvMessage)
                    .smoothScrollToPosition(lastPosition ?: 0)
                // Type 25 plays a gift-flight animation between two seats, using window
                // coordinates.
                if (message.type == 25) {
                    val oneLocation = IntArray(2)
                    val fromLocation = IntArray(2)
                    requireView().findViewById<ImageView>(R.id.ivPitOne)
                        .getLocationInWindow(oneLocation)

                    // 赠送人位置
                    when (message.from_mike_no) {
                        9 -> {
                            requireView().findViewById<ImageView>(R.id.ivPitOne)
                                .getLocationInWindow(fromLocation)
                        }
                        10 -> {
                            requireView().findViewById<ImageView>(R.id.ivBoos)
                                .getLocationInWindow(fromLocation)
                        }
                        0 -> {
                            fromLocation[0] = oneLocation[0]
                        }
                        else -> {
                            message.from_mike_no?.let { mikeNo ->
                                val view = (requireView().findViewById<RecyclerView>(R.id.rvPit)
                                    .layoutManager as GridLayoutManager).getChildAt(mikeNo - 1)
                                view?.getLocationInWindow(fromLocation)
                            }
                        }
                    }

                    // 动画起点 赠送人
                    val startX = fromLocation[0]
                    val startY = fromLocation[1]

                    // 接收人位置
                    val toLocation = IntArray(2)
                    // The receiver's position is found the same way as the sender's.
                    when (message.mike_no) {
                        9 -> {
                            requireView().findViewById<ImageView>(R.id.ivPitOne)
                                .getLocationInWindow(toLocation)
                        }
                        10 -> {
                            requireView().findViewById<ImageView>(R.id.ivBoos)
                                .getLocationInWindow(toLocation)
                        }
                        0 -> {
                            toLocation[0] = oneLocation[0]
                        }
                        else -> {
                            message.mike_no?.let { mikeNo ->
                                val view = (requireView().findViewById<RecyclerView>(R.id.rvPit)
                                    .layoutManager as GridLayoutManager).getChildAt(mikeNo - 1)
                                view?.getLocationInWindow(toLocation)
                            }
                        }
                    }

                    // 动画终点 接收人
                    val endX = toLocation[0]
                    val endY = toLocation[1]

                    val giftList = IntArray(2)
                    requireView().findViewById<RecyclerView>(R.id.rvPit)
                        .getLocationInWindow(giftList)

                    giftTrailPopupWindow.let {
                        it.showPopupWindow()
                        // Adds fixed offsets through the px extension: +45 on both y values and
                        // +30 on the end x. The sofa x and 250 are passed as extra arguments.
                        it.locusGift(
                            startX,
                            startY + 45.px,
                            endX + 30.px,
                            endY + 45.px,
                            oneLocation[0],
                            250.px,
                            "${message.giftUrl}"
                        )
                    }
                }
            }
        }
        // 下麦
        viewModel.value.mikeLiveListData.observe(this) {
            // Leaving a seat clears the flag and hides the music button; onMikeNo is left as it
            // was.
            isAttendance = false
            requireView().findViewById<ImageView>(R.id.ivRoomMusic).visibility = View.GONE
        }
        // 音乐列表
        viewModel.value.musicListLiveData.observe(this) {
            musicList = it
            // Each new list is handed over as a mutable copy.
            roomPlayerPopupWindow.updateUI(musicList.toMutableList())
        }

        viewModel.value.progressListData.observe(this) {
            // Playback progress and duration are forwarded to the player popup.
            roomPlayerPopupWindow.updateUI(it.progressMs, it.durationMs)
        }

        // Subscribes without acting. The boxType and openBox observers read this value directly
        // when they run.
        boxViewModel.value.boxConfigLiveData.observe(this) { }

        boxViewModel.value.boxTypeLiveData.observe(this) {
            // The box window is updated only once the config has loaded, but it is shown either
            // way.
            val list = boxViewModel.value.boxConfigLiveData.value
            findingNemoWindow.apply {
                list?.let { it1 ->
                    updateUI(it1, it)
                }
                showPopupWindow()
            }
        }

        boxViewModel.value.openBoxLiveData.observe(this) {
            obtainPopupWindow.apply {
                // The reward popup is updated only when the config exists, but is always shown,
                // and the money shown in the box window is refreshed.
                val boxConfigList = boxViewModel.value.boxConfigLiveData.value
                if (boxConfigList != null) {
                    updateUI(it, boxConfigList)
                }
                showPopupWindow()
            }
            findingNemoWindow.updateMoney(it)
        }

        // 开麦
        viewModel.value.openMicListData.observe(this) {
            // Opening or closing a mic reloads every seat's status. Only seat "9" also toggles the
            // spread animation.
            viewModel.value.allMikeStatus(wy_room_id)
            when (it) {
                "9" -> {
                    requireView().findViewById<SpreadView>(R.id.spreadView).visibility = View.VISIBLE
                }
            }
        }
        // 关麦
        viewModel.value.closeMicListData.observe(this) {
            viewModel.value.allMikeStatus(wy_room_id)
            when (it) {
                "9" -> {
                    requireView().findViewById<SpreadView>(R.id.spreadView).visibility = View.GONE
                }
            }
        }
        // 用户下麦
        viewModel.value.theActiveListData.observe(this) {
            // The removal applies only when the id sent is the user's own; that id is passed on to
            // belowRoom.
            if (myID == it) {
                viewModel.value.belowRoom(it)
                isAttendance = false
                requireView().findViewById<ImageView>(R.id.ivRoomMusic).visibility = View.GONE
            }
        }
        // 离开房间
        viewModel.value.leaveRoomLiveData.observe(this) {
            // When the user leaves, they first leave their seat if seated, the player is released,
            // and then the host activity finishes.
            if (myID == it) {
                if (isAttendance) viewModel.value.belowRoom(wy_room_id)
                viewModel.value.releasePlayer()
                activity?.finish()
            }
        }
        // 账户余额
        mineViewModel.value.mineInfoLiveData.observe(this) {
            // Diamond and gold are passed to the gift popup as text.
            giftPopupWindow.setMoney("${it.diamond}", "${it.gold}")
        }
        // 规则
        boxViewModel.value.boxRuleLiveData.observe(this) {
            boxRulePopupWindow.let { window ->
                window.setRule(it)
                window.showPopupWindow()
            }
        }
        // 上麦成功
        viewModel.value.holdWheatLiveData.observe(this) {
            // The value is shown followed by a fixed success suffix.
            showMessage("${it}上麦成功")
        }
        // 消息历史列表
        viewModel.value.msgListLiveData.observe(this) {
            msgAdapter?.run {
                // History replaces the whole message list, including the entries at indices 0 and
                // 1.
                setNewInstance(it?.toMutableList())
                notifyDataSetChanged()
            }

        }

        boxViewModel.value.boxListJackpotLiveData.observe(this) {
            // The jackpot window is updated only when a box type is known, but is always shown.
            boxViewModel.value.boxTypeLiveData.value?.let { box ->
                findingJackpotWindow.updateUI(it, box)
            }
            findingJackpotWindow.showPopupWindow()
        }

        viewModel.value.browLiveData.observe(this) {
            // Shows an emoji over the seat whose number arrives in browLiveData.
            lookDialog(it.image, "${it.mikeNo}")
        }
    }

    /**
     * Starts a network probe and shows a four-level quality label. The score is loss/20*50 +
     * rttAvg/1200*25 + mdev/150*25/100, and lower is better. For example, rttAvg 12 with no loss
     * or deviation scores 0.25 ("very good"), rttAvg 20 scores about 0.42 ("good"), and a loss of
     * 1 alone scores 2.5 ("very poor").
     */
    fun detectNetwork() {
        AVChatNetDetector.startNetDetect(
            -1,
            object : AVChatNetDetectCallback {
                override fun onDetectResult(
                    id: String?,
                    code: Int,
                    loss: Int,
                    rttMax: Int,
                    rttMin: Int,
                    rttAvg: Int,
                    mdev: Int,
                    detail: String?
                ) {
                    // Keeps the probe id from the latest result.
                    netDetectId = id
                    val a = 25f

                    // 网络质量评分，数值越小越好
                    var state = ((loss.toFloat() / 20 * 50) + (rttAvg.toFloat() / 1200 * a) +
                            (mdev.toFloat() / 150 * a / 100))
                    // If the result comes after the view is gone, requireView throws; the
                    // exception is swallowed, so the label update is skipped.
                    try {
                        if (state < 0.2626) {
                            requireView().findViewById<TextView>(R.id.tvNetworkState)?.run {
                                text = "网络非常好"
                            }
                        } else if (state < 0.55) {
                            requireView().findViewById<TextView>(R.id.tvNetworkState)?.run {
                                text = "网络良好"
                            }
                        } else if (state < 1) {
                            requireView().findViewById<TextView>(R.id.tvNetworkState)?.run {
                                text = "网络差"
                            }
                        } else {
                            requireView().findViewById<TextView>(R.id.tvNetworkState)?.run {
                                text = "网络非常差"
                            }
                        }
                    } catch (e: Exception) {

                    }
                }
            })
    }

    var netDetectId: String? = null
    /**
     * Seat number of the user's own seat, as text. It is read by the mic toggle, the emoji picker
     * and the emoji sender. In this class it is written only by the join result and by the
     * own-seat checks.
     */
    var onMikeNo: String? = null

    //拷贝
    private var musicPath: String? = null
    /**
     * Copied from the join result.
     */
    var rtmp_task = false

    /**
     * Shows the emoji image in an 80×80 popup for about three seconds. mike_no must be numeric,
     * because for grid seats it is parsed with toInt.
     */
    private fun lookDialog(url: String?, mike_no: String) {
        val inflate = layoutInflater.inflate(R.layout.popub_look_img, null)
        val size = 80.px

        val pop = PopupWindow(inflate, size, size)

        val start = IntArray(2)

        val img = inflate.findViewById<ImageView>(R.id.popub_look_img)

        when (mike_no) {
            "9" -> {
                // Seat "9" positions the popup from screen coordinates with a 5 offset; grid seats
                // use window coordinates with a 15 offset. All placements are anchored on
                // ivPitOne's window.
                requireView().findViewById<ImageView>(R.id.ivPitOne).getLocationOnScreen(start)
                pop.showAtLocation(
                    requireView().findViewById<View>(R.id.ivPitOne),
                    Gravity.LEFT or Gravity.TOP, start[0] + 5.px, start[1]
                )
            }
            "10" -> {
                // 该麦位不显示表情
            }
            else -> {
                // Example: seat "3" reads layout child 2.
                val position = mike_no.toInt() - 1
                val view = (requireView().findViewById<RecyclerView>(R.id.rvPit)
                    .layoutManager as GridLayoutManager).getChildAt(position)
                view?.getLocationInWindow(start)
                pop.showAtLocation(
                    requireView().findViewById<View>(R.id.ivPitOne),
                    Gravity.LEFT or Gravity.TOP,
                    start[0] + 15.px,
                    start[1]
                )
            }
        }
        // The options applied later set their own disk cache strategy on the same request.
        val options =
            RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        val transformation = CircleCrop()
        Glide.with(requireContext())
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.ALL) // 该语句表示走两次缓存
            .optionalTransform(transformation)
            .apply(options)
            .into(img)

        // A Handler with no arguments posts to the calling thread's looper; the popup is dismissed
        // after 3000 ms whether or not it was shown.
        Handler().postDelayed({
            pop.dismiss()
        }, 3000)
    }

    /**
     * Ten sound names given to the control station. Their order matches the indices 0–9 that
     * loadAudioEffect maps to files.
     */
    var soundList: MutableList<String> = mutableListOf(
        "乌鸦",
        "哇喔",
        "大笑",
        "奸笑",
        "晕倒",
        "机枪",
        "贱笑",
        "逗笑",
        "鄙视",
        "鼓掌"
    )

    /** 拷贝音效文件 **/
    private fun copyMusicFile(): Boolean {
        val SDPATH: String
        if (Environment.getExternalStorageDirectory() != null) {
            SDPATH = (Environment.getExternalStorageDirectory()
                .absolutePath + File.separator
                    + requireContext().packageName + File.separator + "music" + File.separator)
            musicPath = SDPATH
            AttachmentStore.copy(requireContext(), "music/乌鸦.mp3", musicPath, "乌鸦.mp3")
            AttachmentStore.copy(requireContext(), "music/哇哦.mp3", musicPath, "哇哦.mp3")
            AttachmentStore.copy(requireContext(), "music/大笑.mp3", musicPath, "大笑.mp3")
            AttachmentStore.copy(requireContext(), "music/奸笑.mp3", musicPath, "奸笑.mp3")
            AttachmentStore.copy(requireContext(), "music/晕倒.mp3", musicPath, "晕倒.mp3")
            AttachmentStore.copy(requireContext(), "music/机枪.mp3", musicPath, "机枪.mp3")
            AttachmentStore.copy(requireContext(), "music/贱笑.mp3", musicPath, "贱笑.mp3")
            AttachmentStore.copy(requireContext(), "music/逗笑.mp3", musicPath, "逗笑.mp3")
            AttachmentStore.copy(requireContext(), "music/鄙视.mp3", musicPath, "鄙视.mp3")
            AttachmentStore.copy(requireContext(), "music/鼓掌.mp3", musicPath, "鼓掌.mp3")
            return true
        }
        return false
    }

    /** 预加载音效 **/
    fun loadAudioEffect(position: Int) {
        when (position) {
            0 -> AVChatManager.getInstance().preloadAudioEffect(position, musicPath + "乌鸦.mp3")
            1 -> AVChatManager.getInstance().preloadAudioEffect(position, musicPath + "哇哦.mp3")
            2 -> AVChatManager.getInstance().preloadAudioEffect(position, musicPath + "大笑.mp3")
            3 -> AVChatManager.getInstance().preloadAudioEffect(position, musicPath + "奸笑.mp3")
            4 -> AVChatManager.getInstance().preloadAudioEffect(position, musicPath + "晕倒.mp3")
            5 -> AVChatManager.getInstance().preloadAudioEffect(position, musicPath + "机枪.mp3")
            6 -> AVChatManager.getInstance().preloadAudioEffect(position, musicPath + "贱笑.mp3")
            7 -> AVChatManager.getInstance().preloadAudioEffect(position, musicPath + "逗笑.mp3")
            8 -> AVChatManager.getInstance().preloadAudioEffect(position, musicPath + "鄙视.mp3")
            9 -> AVChatManager.getInstance().preloadAudioEffect(position, musicPath + "鼓掌.mp3")
            else -> {
            }
        }
    }


    /**
     * This popup's callback dismisses this same instance. That is possible because the callback
     * runs only after the lazy value has been created.
     */
    val sendBrowPopupWindow: SendBrowPopupWindow by lazy {
        createSendBrowPopupWindow(
            this
        )
    }

    val updatePopupWindow: UpRoomTopicWindow by lazy {
        createUpdatePopupWindow(
            this
        )
    }

    val mySofaWindow: MySofaWindow by lazy {
        createMySofaWindow(
            this
        )
    }

    /**
     * Confirmation dialog; its callback takes the seat stored in mikeStatusLiveData off the mic.
     */
    val outPopupWindow: RoomTipsWindow by lazy {
        createOutPopupWindow(
            this
        )
    }

    val obtainPopupWindow: ObtainPopupWindow by lazy {
        createObtainPopupWindow(
            this
        )
    }

    val findingNemoWindow: FindingNemoWindow by lazy {
        createFindingNemoWindow(
            this
        )
    }

    val findingJackpotWindow: FindingJackpotWindow by lazy { FindingJackpotWindow(requireContext()) }

    val drawRecordPopupWindow: DrawRecordPopupWindow by lazy {
        DrawRecordPopupWindow(requireContext()) { }
    }

    /**
     * Shared by seat clicks and by mySofaWindow, which loads a user into it before showing it.
     */
    val userInfoWindow: UserInfoWindow by lazy {
        createUserInfoWindow(
            this
        )
    }

    val sendMsgPopupWindow: SendMsgPopupWindow by lazy {
        createSendMsgPopupWindow(
            this
        )
    }

    val giftPopupWindow: SendGiftBlurPopupWindow by lazy {
        createGiftPopupWindow(
            this
        )
    }

    /**
     * Built directly from the context, with no callback into the view models.
     */
    val godHaoPopupWindow: GodHaoPopupWindow by lazy { GodHaoPopupWindow(requireContext()) }

    val roomPlayerPopupWindow: RoomPlayerPopupWindow by lazy {
        createRoomPlayerPopupWindow(
            this
        )
    }

    val boxRulePopupWindow: BoxRulePopupWindow by lazy {
        BoxRulePopupWindow(requireContext()) { }
    }

    /**
     * Plays the gift-flight animation started from the message observer.
     */
    val giftTrailPopupWindow: GiftTrailPopupWindow by lazy { GiftTrailPopupWindow(requireContext()) }

    /**
     * Managers see this for empty, banned, mic-disabled or boss seats, after updateSofa has loaded
     * the seat and the seated flag.
     */
    val roomManagePopupWindow: RoomManagePopupWindow by lazy {
        createRoomManagePopupWindow(
            this
        )
    }

    val messagePopupWindow: MessagePopupWindow by lazy {
        createMessagePopupWindow(
            this
        )
    }

    val broadcastSquarePopupWindow: BroadcastSquarePopupWindow by lazy {
        BroadcastSquarePopupWindow(requireContext())
    }

    val mSequencePopupWindow: MSequencePopupWindow by lazy {
        MSequencePopupWindow(requireContext()) { }
    }

    val luckyDrawPopupWindow: LuckyDrawListPopupWindow by lazy {
        LuckyDrawListPopupWindow(requireContext())
    }

    val controlStationWindow: ControlStationWindow by lazy {
        createControlStationWindow(
            this
        )
    }

    /**
     * Request code used when starting PlayerActivity.
     */
    var PLAYER_CODE = 5565
}

/*
 * The popups are built on first use through requireContext(), so first access must happen
 * while the fragment is attached. Inside with(fragment) the fragment's members are in scope;
 * the local viewModel / boxViewModel hold the values of the fragment's view models.
 */
fun createMySofaWindow(fragment: AnchorRoomFragment): MySofaWindow = with(fragment) {
    // The local viewModel hides the fragment's Lazy of the same name, so the calls below reach
    // RoomViewModel directly.
    val viewModel = fragment.viewModel.value
        MySofaWindow(requireContext()) {
            // Code 0 opens the user info for the seat last stored in mikeStatusLiveData; code 1
            // asks for confirmation before leaving the seat. Other codes, or no stored seat, do
            // nothing.
            when (it) {
                0 -> {
                    viewModel.mikeStatusLiveData.value?.also { itBoss ->
                        userInfoWindow.getUserInfo(
                            itBoss.uid.toString(),
                            wy_room_id, role, null
                        )
                        userInfoWindow.showPopupWindow()
                    }
                }
                1 -> {
                    viewModel.mikeStatusLiveData.value?.also {
                        outPopupWindow.setUpUI("您正在麦上，确定要下麦", "取消", "确定")
                        outPopupWindow.showPopupWindow()
                    }
                }
            }
        }
    }


fun createOutPopupWindow(fragment: AnchorRoomFragment): RoomTipsWindow = with(fragment) {
    val viewModel = fragment.viewModel.value
        // Any confirmation takes the stored seat off the mic. toString turns a null seat number or
        // user id into "null".
        RoomTipsWindow(requireContext()) {
            viewModel.mikeStatusLiveData.value?.also {
                viewModel.lowerMike(wy_room_id, it.mike_no.toString(), it.user?.id.toString())
            }
        }
    }

fun createRoomManagePopupWindow(fragment: AnchorRoomFragment): RoomManagePopupWindow = with(fragment) {
    val viewModel = fragment.viewModel.value
    val boxViewModel = fragment.boxViewModel.value
        // Maps action codes to requests: 1 switches to index 2, 21/22 unmute/mute a seat, 31/32
        // enable/disable a seat, 62 takes the seat, and 61 moves to it. Unknown codes are ignored.
        RoomManagePopupWindow(requireContext()) { key, mikeNo ->
            when (key) {
                1 -> viewModel.fragmentIndex(2)
                21 -> boxViewModel.mikeUnMuted(wy_room_id, mikeNo)
                //一键开麦
                5 -> boxViewModel.allMikeMuted("unmuted", wy_room_id)
                31 -> boxViewModel.enableMike(wy_room_id, mikeNo)
                //一键闭麦
                4 -> boxViewModel.allMikeMuted("muted", wy_room_id)
                32 -> boxViewModel.disableMike(wy_room_id, mikeNo)
                22 -> boxViewModel.mikeMuted(wy_room_id, mikeNo)
                62 -> viewModel.mikeUp(wy_room_id, mikeNo, myID)
                61 -> viewModel.mikeMove(wy_room_id, mikeNo, myID)
            }
        }
    }

fun createMessagePopupWindow(fragment: AnchorRoomFragment): MessagePopupWindow = with(fragment) {
        MessagePopupWindow(requireContext()) {
            // The popup's callback finishes the host activity.
            activity?.finish()
        }
    }

fun createObtainPopupWindow(fragment: AnchorRoomFragment): ObtainPopupWindow = with(fragment) {
    val boxViewModel = fragment.boxViewModel.value
        // The count, diamond and id chosen in the popup are passed unchanged to openBox.
        ObtainPopupWindow(requireContext()) { count, diamond, id ->
            boxViewModel.openBox(count, diamond, id)
        }
    }

fun createSendBrowPopupWindow(fragment: AnchorRoomFragment): SendBrowPopupWindow = with(fragment) {
    val boxViewModel = fragment.boxViewModel.value
        SendBrowPopupWindow(requireContext()) {

            // The emoji is sent only when the user holds a seat; the picker closes either way.
            onMikeNo?.also { mikeNo ->
                boxViewModel.sendBrow(wy_room_id, mikeNo, it)
            }
            sendBrowPopupWindow.dismiss()
        }
    }

fun createRoomPlayerPopupWindow(fragment: AnchorRoomFragment): RoomPlayerPopupWindow = with(fragment) {
    val viewModel = fragment.viewModel.value
        // The callback gets a URL and a code: 0 stops mixing, 1 starts mixing that URL with fixed
        // settings, 2 resumes and 3 pauses.
        RoomPlayerPopupWindow(requireContext()) { url, it ->
            when (it) {
                0 -> viewModel.stopAudioMixing()
                1 -> viewModel.startAudioMixing(url, false, false, 100, 0.5f)
                // Any other code is ignored.
                2 -> viewModel.resumeAudioMixing()
                3 -> viewModel.pauseAudioMixing()
            }
        }
    }

/**
 * Each of these builds its factory object and invokes it at once through its invoke operator,
 * returning the popup that call produces.
 */
fun createUpdatePopupWindow(fragment: AnchorRoomFragment) = UpdatePopupWindowFactory(fragment)()

fun createFindingNemoWindow(fragment: AnchorRoomFragment) = FindingNemoWindowInitializer(fragment)()

fun createUserInfoWindow(fragment: AnchorRoomFragment) = UserInfoWindowFactory(fragment)()

fun createSendMsgPopupWindow(fragment: AnchorRoomFragment) = SendMsgPopupWindowFactory(fragment)()

fun createGiftPopupWindow(fragment: AnchorRoomFragment) = GiftPopupWindowInitializer(fragment)()

fun createControlStationWindow(fragment: AnchorRoomFragment) = ControlStationWindowInitializer(fragment)()

/**
 * Returned as the base adapter type, so the fragment only depends on BaseQuickAdapter's API.
 */
fun createPitAdapter(layoutResId: Int): BaseQuickAdapter<MikeStatus, BaseViewHolder> = MikeAdapter(layoutResId)
