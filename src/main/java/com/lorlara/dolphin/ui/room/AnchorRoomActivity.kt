/*
 * Shows a live room screen as a three-page pager (room list, the room itself, people) under a
 * header with room name, heat, owner avatar, follow, share and a more menu. initUI reads the room
 * id and password from the intent and wires the buttons. initData relies on those values to enter
 * the chat room and then either joins fresh, resumes a saved session of the same room, or leaves a
 * saved other room before joining. initViewModel observes the view models to refresh the header,
 * drive the playback service through MServiceUtils, play gift animations and switch pages. Back
 * navigation saves seat and mute state so the same room can be re-entered, while the more menu's
 * leave option clears the saved info.
 */
package com.lorlara.dolphin.ui.room

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.lorlara.common.base.Application
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.config.Constant
import com.lorlara.common.extension.clearRoomInfo
import com.lorlara.common.extension.getRoomInfo
import com.lorlara.common.extension.getRoomMsg
import com.lorlara.common.extension.getUserInfo
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.common.extension.loadGif
import com.lorlara.common.extension.loadRoundImage
import com.lorlara.common.extension.saveRoomInfo
import com.lorlara.common.extension.saveRoomMsg
import com.lorlara.common.extension.singleTop
import com.lorlara.common.utils.MServiceUtils
import com.lorlara.common.utils.SvgaUtils
import com.lorlara.dolphin.R
import com.lorlara.dolphin.popup.PopupShare
import com.lorlara.dolphin.popup.UserInfoWindow
import com.lorlara.dolphin.popup.room.RoomMoreWindow
import com.lorlara.dolphin.service.RoomService
import com.lorlara.dolphin.viewmodel.FindOtherViewModel
import com.lorlara.dolphin.viewmodel.RoomBoxViewModel
import com.lorlara.dolphin.viewmodel.RoomViewModel
import com.netease.nimlib.sdk.avchat.AVChatNetDetector
import com.opensource.svgaplayer.SVGAImageView

class AnchorRoomActivity : ViewModelActivity<RoomViewModel>(R.layout.activity_anchor_room) {
    override val viewModel: Lazy<RoomViewModel> = viewModels()
    var wy_room_id = ""
    var index_chatroom = ""
    var rtmp_pull_url = ""
    var myID = ""
    /**
     * Owner uid of the room, filled by the joinRoomLiveData observer; follow and avatar clicks
     * send it, so before the first join result they send an empty uid.
     */
    var roomUid = ""
    var password = ""
    var SET_CODE = 1000
    var HOME_CODE = 6666
    private val mBufferStrategy = 2
    // After a recreation the pager's restored page is used, not a new instance that is never shown.
    val anchorRoomFragment: AnchorRoomFragment by lazy {
        supportFragmentManager.fragments.filterIsInstance<AnchorRoomFragment>().firstOrNull() ?: AnchorRoomFragment.newInstance()
    }
    /**
     * Unlike anchorRoomFragment, these two are always fresh instances on first access.
     */
    val peopleFragment: PeopleFragment by lazy { PeopleFragment.newInstance() }
    val roomListFragment: RoomListFragment by lazy { RoomListFragment.newInstance() }
    val boxViewModel: Lazy<RoomBoxViewModel> = viewModels()
    val findViewModel: Lazy<FindOtherViewModel> = viewModels()
    /**
     * The menu callback gets the chosen item index: 0 opens room settings, 1 leaves the room for
     * good, and any other value does nothing.
     */
    private val roomMoreWindow: RoomMoreWindow by lazy {
        RoomMoreWindow(this) {
            when (it) {
                0 -> {
                    RoomSetActivity.start(this, wy_room_id)
                }

                1 -> {
                    // A user on a mike seat is lowered before leaving, using the seat number the
                    // room fragment holds.
                    if (anchorRoomFragment.isAttendance) {
                        viewModel.value.lowerMike(
                            wy_room_id,
                            anchorRoomFragment.onMikeNo.toString(),
                            myID
                        )
                    }
                    val roomInfo = viewModel.value.joinRoomLiveData.value
                    viewModel.value.leaveRoom(wy_room_id, myID)
                    // Same service call the releasePlayerListData observer makes.
                    MServiceUtils.startService("1", "")
                    // Unlike the back paths, this clears the saved room info, so the next initData
                    // takes the fresh-join branch.
                    clearRoomInfo(Application.instance)
                    AVChatNetDetector.stopNetDetect(anchorRoomFragment.netDetectId)
                    finish()
                }
            }
        }
    }
    private val userPopup: UserInfoWindow by lazy {
        UserInfoWindow(this) { role: Int, uid: String, mikeNo: String ->

        }
    }
    val popupShare: PopupShare by lazy {
        PopupShare(this)
    }

    /**
     * The permission-granted callback is empty; on denial only a message is shown and setup
     * continues anyway.
     */
    override fun initUI() {
        // The selected state lets a marquee-ellipsized TextView scroll.
        findViewById<TextView>(R.id.tvContent).isSelected = true
        // getStringExtra returns null for a missing extra, and toString() then gives the text
        // "null" rather than an empty string; the same holds for the password.
        wy_room_id = intent.getStringExtra(ROOM_ID).toString()
        password = intent.getStringExtra(PSW).toString()

        getPermission(
            arrayOf(
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ),
            {
            },
            {
                showMessage("请开启权限,否则无法正常使用")
            }
        )

        // Page order is 0 room list, 1 room, 2 people; initData selects page 1 so the room opens
        // in the middle.
        findViewById<ViewPager2>(R.id.pager).adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = 3
            override fun createFragment(position: Int): Fragment =
                when (position) {
                    1 -> anchorRoomFragment
                    0 -> roomListFragment
                    2 -> peopleFragment
                    else -> anchorRoomFragment
                }
        }
        findViewById<ImageView>(R.id.ivMore).setOnClickListener {
            // Without a join result the role is unknown, so the click is ignored.
            val role = viewModel.value.joinRoomLiveData.value?.role ?: return@setOnClickListener
            roomMoreWindow.updateUI(role)
            roomMoreWindow.showPopupWindow()
        }

        findViewById<ImageView>(R.id.ivShare).setOnClickListener {
            // The result returns through shareLiveData, whose observer fills and shows popupShare.
            boxViewModel.value.shareRoom()
        }

        // Copies seat, seat number and mute state into the joined-room object and saves it before
        // finishing, so a later entry of the same room takes the reenter branch in initData.
        // onBackPressed repeats these steps.
        findViewById<ImageView>(R.id.ivBack).setOnClickListener {
            viewModel.value.joinRoomLiveData.value?.let {
                it.isAttendance = anchorRoomFragment.isAttendance
                it.roomMikeNo = anchorRoomFragment.onMikeNo
                val ivMicrophone =
                    anchorRoomFragment.view!!.findViewById<ImageView>(R.id.ivMicrophone)
                // The microphone button's selected state is stored as the mute flag.
                it.isMicrophoneMute = ivMicrophone.isSelected
                saveRoomInfo(Application.instance, it)
            }
            AVChatNetDetector.stopNetDetect(anchorRoomFragment.netDetectId)
            finish()
        }
        findViewById<ImageView>(R.id.ivFollow).setOnClickListener {
            // A follow result arrives through followLiveData, which flips ivFollow's selected
            // state.
            findViewModel.value.follow(roomUid, 0)
        }

        findViewById<ImageView>(R.id.ivAvatar).setOnClickListener {
            // Requests the owner's profile for the popup before showing it.
            userPopup.getUserInfo(roomUid)
            userPopup.showPopupWindow()
        }
    }

    fun initServices() {
        // The connection is created here but never bound.
        val serviceconnection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                // The cast requires the binder to be a RoomService.LocalBinder.
                val myBinder = (service as RoomService.LocalBinder)
                val myService = myBinder.getService()
                myService.funLocalService(this@AnchorRoomActivity)
            }

            override fun onServiceDisconnected(name: ComponentName) {}
        }
    }

    /**
     * Three paths, chosen by the saved room info: none saved means a fresh join; a saved room with
     * the same id reloads history and reenters; a saved other room has its old seat lowered and is
     * left before the new room is joined.
     */
    override fun initData() {
        getUserInfo(Application.instance)?.let {
            index_chatroom = it.index_chatroom.toString()
            myID = it.user?.id.toString()
        }
        initServices()

        val pager = findViewById<ViewPager2>(R.id.pager)
        pager.currentItem = 1
        // Runs before the branch below, so every path enters the chat room first.
        viewModel.value.enterChatRoom(wy_room_id)
        val roomInfo = getRoomInfo(Application.instance)
        if (roomInfo == null) {
            // Resets the stored message count for a new room; the same-room branch instead reads
            // it to fetch that many historical messages.
            saveRoomMsg(Application.instance, 0)
            MServiceUtils.startService("1", "")
            viewModel.value.joinRoom(wy_room_id, password)
            viewModel.value.sendMsg(wy_room_id, myID, "0")

            // getRoomInfo was null at the check above, so this block runs only if room info was
            // saved in between, and then stamps the entry time.
            getRoomInfo(this)?.let {
                it.toTime = System.currentTimeMillis()
                saveRoomInfo(this, it)
            }
        } else {
            getRoomInfo(Application.instance)?.let {
                if (it.room?.wy_room_id == wy_room_id) {
                    // History is requested only when a count is stored; a null count skips it.
                    getRoomMsg(Application.instance)?.let { count ->
                        viewModel.value.historicalNews(wy_room_id, count)
                    }
                    // Restores the previous session from the saved object instead of calling
                    // joinRoom.
                    viewModel.value.reenterRoom(it)
                } else {
                    saveRoomMsg(Application.instance, 0)
                    MServiceUtils.startService("1", "")
                    // Lowers the seat in the old room, using the saved room id and seat number,
                    // not the new ones.
                    it.user?.let { user ->
                        viewModel.value.lowerMike(
                            it.room?.wy_room_id.toString(),
                            it.roomMikeNo.toString(),
                            user.id.toString(),
                            "1"
                        )
                    }
                    it.room?.let { room ->
                        viewModel.value.leaveRoom(room.wy_room_id.toString(), myID)
                    }
                    viewModel.value.joinRoom(wy_room_id, password)
                    viewModel.value.sendMsg(wy_room_id, myID, "0")
                }
            }
        }
    }


    override fun initViewModel() {
        super.initViewModel()

        // Each join result refreshes the header and records roomUid and rtmp_pull_url; the latter
        // is what the init-player and mike status "51" paths pass to the service.
        viewModel.value.joinRoomLiveData.observe(this) {
            findViewById<ImageView>(R.id.ivFollow).isSelected = it.is_follow
            it.room?.let { item ->
                roomUid = item.uid.toString()
                findViewById<TextView>(R.id.tvLabel).text = item.tag_name?.name
                findViewById<TextView>(R.id.tvRoomName).text = item.name
                findViewById<TextView>(R.id.tvID).text = "ID：" + it.room?.room_code?.code
                findViewById<TextView>(R.id.tvHeat).text = item.heat
                findViewById<ImageView>(R.id.ivFire).apply {
                    loadGif(R.mipmap.home_label_fire)
                }
                findViewById<ImageView>(R.id.ivAvatar).apply {
                    loadCircleImage(
                        this,
                        item.avatar.toString()
                    )
                }
                item.bgi?.let { bgi ->
                    bgi.image?.let { url ->
                        findViewById<ImageView>(R.id.ivBg).apply {
                            loadRoundImage(
                                this,
                                Constant.baseUrl + url
                            )
                        }
                    }
                }
                // The tag shows only when is_vip is "1"; a null is_vip leaves the view's
                // visibility unchanged.
                item?.room_code?.is_vip?.let { status ->
                    findViewById<TextView>(R.id.tvPretty).apply {
                        visibility =
                            if (status == "1") View.VISIBLE else View.GONE
                    }
                }
            }
            // Read outside the room null check, so a missing room leaves rtmp_pull_url as the text
            // "null".
            rtmp_pull_url = it.room?.rtmp_pull_url.toString()
        }

        // Release events call the service with "1" and no URL; init events call it with "0" and
        // the current pull URL.
        viewModel.value.releasePlayerListData.observe(this) {
            MServiceUtils.startService("1", "")
        }
        viewModel.value.initPlayerListData.observe(this) {
            MServiceUtils.startService("0", rtmp_pull_url)
        }

        viewModel.value.playGiftListData.observe(this) {
            sendGift(it)
        }
        // Status "32" is ignored, "51" restarts the service with the pull URL, and any other value
        // requests all mike statuses again.
        viewModel.value.mikeAllStatusListData.observe(this) {
            when (it) {
                "32" -> {}
                "51" -> {
                    MServiceUtils.startService("0", rtmp_pull_url)
                }

                else -> {
                    viewModel.value.allMikeStatus(wy_room_id)
                }
            }
        }

        // The view model picks the pager page by index.
        viewModel.value.fragmentListData.observe(this) {
            findViewById<ViewPager2>(R.id.pager).currentItem = it
        }

        viewModel.value.failureRoomLiveData.observe(this) {
            finish()
        }

        // Room settings changes update the header and are copied into the joined-room object, so a
        // later saveRoomInfo keeps the new background, name and password.
        boxViewModel.value.roomLiveData.observe(this) {
            it.room?.let { item ->
                findViewById<TextView>(R.id.tvLabel).text = item.tag_name?.name
                findViewById<TextView>(R.id.tvRoomName).text = item.name
                findViewById<TextView>(R.id.tvHeat).text = item.heat
                if (!item.password.isNullOrEmpty()) {
                    // ivLock is shown when a password is set; this observer does not hide it
                    // again.
                    findViewById<ImageView>(R.id.ivLock).visibility = View.VISIBLE
                }
                item.bgi?.let { bgi ->
                    bgi.image?.let { url ->
                        findViewById<ImageView>(R.id.ivBg).apply {
                            loadRoundImage(
                                this,
                                Constant.baseUrl + url
                            )
                        }
                    }
                }
            }
            viewModel.value.joinRoomLiveData.value?.let { room ->
                room.room?.let { roomInfo ->
                    it.room?.bgi?.let { bgi ->
                        roomInfo.bgi = bgi
                    }
                    // Name and password are overwritten even with null, while bgi is copied only
                    // when present.
                    roomInfo.name = it.room?.name
                    roomInfo.password = it.room?.password
                }
            }

        }

        boxViewModel.value.showMessageLiveData.observe(this) {
            it?.let { msg ->
                showMessage(msg)
            }

        }
        findViewModel.value.showMessageLiveData.observe(this) {
            it?.let { msg ->
                showMessage(msg)
            }

        }

        // The emitted value is ignored; each emission flips the current state, so the button stays
        // right only with one emission per follow call.
        findViewModel.value.followLiveData.observe(this) {
            findViewById<ImageView>(R.id.ivFollow).isSelected =
                !findViewById<ImageView>(R.id.ivFollow).isSelected
        }

        boxViewModel.value.shareLiveData.observe(this) {
            popupShare.setData(it)
            popupShare.showPopupWindow()
        }

        viewModel.value.fullScreenLiveData.observe(this) {
            // Only types 35 and 45 change the banner background; any other type leaves it
            // unchanged.
            when (it.type) {
                35 -> {//厅
                    findViewById<TextView>(R.id.tvContent).setBackgroundResource(R.mipmap.big_gift)

                }

                45 -> {//全服
                    findViewById<TextView>(R.id.tvContent).setBackgroundResource(R.mipmap.full_server)

                }
            }

        }
    }

    /**
     * A new SvgaUtils is built for every gift on the same SVGAImageView, and initAnimator is
     * called before startAnimator each time.
     */
    private fun sendGift(gif: String) {
        val svgaImage = SvgaUtils(
            this@AnchorRoomActivity,
            findViewById<SVGAImageView>(R.id.svgaImage)
        )
        svgaImage.initAnimator()
        svgaImage.startAnimator(gif)
    }

    /**
     * Same save-and-finish steps as the back arrow, so system back keeps the session resumable.
     */
    override fun onBackPressed() {
        viewModel.value.joinRoomLiveData.value?.let {
            it.isAttendance = anchorRoomFragment.isAttendance
            it.roomMikeNo = anchorRoomFragment.onMikeNo
            val ivMicrophone =
                anchorRoomFragment.view!!.findViewById<ImageView>(R.id.ivMicrophone)
            it.isMicrophoneMute = ivMicrophone.isSelected
            saveRoomInfo(Application.instance, it)
        }
        AVChatNetDetector.stopNetDetect(anchorRoomFragment.netDetectId)
        finish()
    }

    protected override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object {
        private const val ROOM_ID = "room_id"
        private const val PSW = "psw"

        /**
         * The room id and password travel as extras read back in initUI; singleTop() is applied to
         * the intent before starting.
         */
        fun start(context: Context, room_id: String, psw: String) {
            context.startActivity(
                Intent(context, AnchorRoomActivity::class.java).putExtra(
                    ROOM_ID,
                    room_id
                ).putExtra(PSW, psw).singleTop()
            )
        }
    }
}
