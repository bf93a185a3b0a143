/*
 * Backs a live voice-room screen. It calls RoomApi for joining, mic seats, gifts and RTMP tasks,
 * drives the AVChatManager audio room and background-music mixing, and listens to chat-room
 * messages. Every outcome is published through MutableLiveData fields that the UI observes.
 * joinRoom is the usual entry point: on success it stores the room info, loads all mic seat
 * states, registers the chat-room message observer and signals the player to start. enterChatRoom
 * registers the AV state observer and chatRoom registers the message observer; onCleared removes
 * both, and each RxJava subscription is added to disposes.
 */
package com.lorlara.dolphin.viewmodel

import android.util.Log

import androidx.lifecycle.MutableLiveData

import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.lorlara.common.base.Application
import com.lorlara.common.base.BaseViewModel
import com.lorlara.common.config.Constant
import com.lorlara.common.extension.getUserInfo
import com.lorlara.common.network.ApiFactory
import com.lorlara.dolphin.apis.RoomApi
import com.lorlara.dolphin.entity.room.BrowList
import com.lorlara.dolphin.entity.room.FullScreens
import com.lorlara.dolphin.entity.room.Gift
import com.lorlara.dolphin.entity.room.GiftUser
import com.lorlara.dolphin.entity.room.LocalMusic
import com.lorlara.dolphin.entity.room.MikeStatus
import com.lorlara.dolphin.entity.room.MikeUser
import com.lorlara.dolphin.entity.room.MusicProgress
import com.lorlara.dolphin.entity.room.RoomInfo
import com.lorlara.dolphin.entity.room.RoomMessage
import com.lorlara.nim.NimHelper
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.avchat.AVChatCallback
import com.netease.nimlib.sdk.avchat.AVChatManager
import com.netease.nimlib.sdk.avchat.AVChatStateObserver
import com.netease.nimlib.sdk.avchat.constant.AVChatType
import com.netease.nimlib.sdk.avchat.model.AVChatAudioFrame
import com.netease.nimlib.sdk.avchat.model.AVChatChannelInfo
import com.netease.nimlib.sdk.avchat.model.AVChatData
import com.netease.nimlib.sdk.avchat.model.AVChatLiveTaskConfig
import com.netease.nimlib.sdk.avchat.model.AVChatNetworkStats
import com.netease.nimlib.sdk.avchat.model.AVChatParameters
import com.netease.nimlib.sdk.avchat.model.AVChatSessionStats
import com.netease.nimlib.sdk.avchat.model.AVChatVideoFrame
import com.netease.nimlib.sdk.chatroom.ChatRoomService
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.netease.nrtc.sdk.common.VideoFilterParameter
import com.netease.nrtc.sdk.video.VideoFrame

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableOnSubscribe

import org.litepal.LitePal

class RoomViewModel : BaseViewModel() {
    /**
     * RoomApi proxy built by ApiFactory. Every network method below composes applySchedulers onto
     * one of its calls and adds the resulting Disposable to disposes.
     */
    private val api = ApiFactory.create(RoomApi::class.java)

    /**
     * Holds the RoomInfo from a successful joinRoom, or the cached RoomInfo passed to reenterRoom.
     */
    val joinRoomLiveData = MutableLiveData<RoomInfo>()
    /**
     * Receives the from_id of an incoming type 4 or type 6 chat-room message.
     */
    val leaveRoomLiveData = MutableLiveData<String>()

    var mikeStatusLiveData = MutableLiveData<MikeStatus>()
    var mikeUpLiveListData = MutableLiveData<String>()
    var mikeMoveLiveListData = MutableLiveData<Any>()
    var allMileStatusListData = MutableLiveData<List<MikeStatus>>()
    /**
     * releasePlayerListData and initPlayerListData carry only the text "true" as a signal.
     * releasePlayer fires after the AV room is joined. initPlayer fires after joinRoom succeeds
     * and after the AV room is left.
     */
    var releasePlayerListData = MutableLiveData<String>()
    var initPlayerListData = MutableLiveData<String>()

    val packageListLiveData = MutableLiveData<GiftUser>()
    val backpackListLiveData = MutableLiveData<List<Gift>>()

    var playGiftListData = MutableLiveData<String>()
    /**
     * Set only to false in this class, after leaveRoom2 succeeds in lowerMike or belowRoom.
     */
    var attendanceListData = MutableLiveData<Boolean>()

    /**
     * Receives the incoming message type as text, for example "15", for the mic-seat related codes
     * listed in onIncomingMessage.
     */
    var mikeAllStatusListData = MutableLiveData<String>()
    var mikeLiveListData = MutableLiveData<Boolean>()

    /**
     * Each value is one chat line built from a live message. messageListLiveData instead receives
     * the whole sorted history from historicalNews.
     */
    var messageListData = MutableLiveData<RoomMessage>()
    var messageListLiveData = MutableLiveData<List<RoomMessage>>()
    var musicListLiveData = MutableLiveData<List<LocalMusic>>()
    var fragmentListData = MutableLiveData<Int>()
    var progressListData = MutableLiveData<MusicProgress>()

    var openMicListData = MutableLiveData<String>()

    var closeMicListData = MutableLiveData<String>()

    var theActiveListData = MutableLiveData<String>()

    /**
     * Set to true only when the joinRoom request fails, after handleThrowable has run.
     */
    var failureRoomLiveData = MutableLiveData<Boolean>()

    /**
     * Set to true when message type 26, 29, 30 or 31 arrives.
     */
    var updateRoomInfoLiveData = MutableLiveData<Boolean>()

    var rtmpTaskLiveData = MutableLiveData<Boolean>()

    var holdWheatLiveData = MutableLiveData<String>()

    /**
     * Posted for message types 35 and 45, with the image path prefixed by Constant.baseUrl.
     */
    var fullScreenLiveData = MutableLiveData<FullScreens>()

    var msgListLiveData = MutableLiveData<List<RoomMessage>>()

    /**
     * Posted for message type 22, carrying the image and mike_no from the extension.
     */
    var browLiveData = MutableLiveData<BrowList>()

    fun fragmentIndex(position: Int) {
        fragmentListData.value = position
    }

    /**
     * On success the steps run in this order: post the room info, possibly add an RTMP task, load
     * all mic seats, register the message observer, signal the player. rtmp_task is compared with
     * false, so only an explicit false adds a task. For example, false calls
     * addRtmpTask(wy_room_id), while true, a null flag or null data skip it.
     */
    fun joinRoom(wy_room_id: String, password: String?) {
        val disposable = api.joinRoom(wy_room_id, password)
            .compose(applySchedulers())
            .subscribe({ response ->
                joinRoomLiveData.value = response.data
                if (response.data?.rtmp_task == false) {
                    addRtmpTask(wy_room_id)
                }
                allMikeStatus(wy_room_id)
                chatRoom()
                initPlayer()
            }, {
                handleThrowable(it)
                failureRoomLiveData.value = true
            })
        disposes.add(disposable)
    }

    /**
     * Rejoins from a RoomInfo the caller already holds, without calling joinRoom on the server. It
     * does not check the RTMP task or signal initPlayer. A null room makes the id the text "null",
     * because toString is called on a nullable value.
     */
    fun reenterRoom(roomInfo: RoomInfo) {
        joinRoomLiveData.value = roomInfo
        chatRoom()
        allMikeStatus(roomInfo.room?.wy_room_id.toString())
    }

    /**
     * Fire-and-forget: a successful response is ignored, and only errors reach handleThrowable.
     */
    fun sendMsg(wy_room_id: String, uid: String, type: String) {
        val disposable = api.sendMsg(wy_room_id, uid, type)
            .compose(applySchedulers())
            .subscribe({ }, {
                handleThrowable(it)
            })
        disposes.add(disposable)
    }

    fun leaveRoom(wy_room_id: String, uid: String) {
        val disposable = api.leaveRoom(wy_room_id, uid)
            .compose(applySchedulers())
            .subscribe({ }, { handleThrowable(it) })
        disposes.add(disposable)
    }

    /**
     * Posts the single seat state returned for mike_no. Errors leave mikeStatusLiveData unchanged.
     */
    fun mikeStatus(wy_room_id: String, mike_no: String) {
        val disposable = api.mikeStatus(wy_room_id, mike_no)
            .compose(applySchedulers())
            .subscribe({
                mikeStatusLiveData.value = it.data
            }, { handleThrowable(it) })
        disposes.add(disposable)
    }

    /**
     * Posts the raw response data, typed as Any, so observers must know its shape.
     */
    fun mikeMove(wy_room_id: String, mike_no: String, uid: String) {
        val disposable = api.mikeMove(wy_room_id, mike_no, uid)
            .compose(applySchedulers())
            .subscribe({
                mikeMoveLiveListData.value = it.data
            }, { handleThrowable(it) })
        disposes.add(disposable)
    }

    /**
     * Posts the mike_no argument, not the response body, so observers learn which seat was taken.
     */
    fun mikeUp(wy_room_id: String, mike_no: String, uid: String) {
        val disposable =
            api.mikeUp(wy_room_id, mike_no, uid).compose(applySchedulers())
                .subscribe({
                    mikeUpLiveListData.value = mike_no
                }, { handleThrowable(it) })
        disposes.add(disposable)
    }

    /**
     * Reloads every seat state. It is called from joinRoom, reenterRoom, after a successful
     * sendGift and on message type 53.
     */
    fun allMikeStatus(wy_room_id: String) {
        val disposable = api.allMikeStatus(wy_room_id)
            .compose(applySchedulers())
            .subscribe({
                LogUtils.e(GsonUtils.toJson(it))
                allMileStatusListData.value = it.data
            }, { handleThrowable(it) })
        disposes.add(disposable)
    }

    /**
     * Reports the seat change to the server only; the local AVChatManager microphone mute is not
     * touched here.
     */
    fun openMike(wy_room_id: String, mike_no: String) {
        val disposable = api.openMike(wy_room_id, mike_no)
            .compose(applySchedulers())
            .subscribe({ }, { handleThrowable(it) })
        disposes.add(disposable)
    }

    fun closeMike(wy_room_id: String, mike_no: String) {
        val disposable = api.closeMike(wy_room_id, mike_no)
            .compose(applySchedulers())
            .subscribe({ }, { handleThrowable(it) })
        disposes.add(disposable)
    }

    /**
     * The onSuccess lambda runs only when the NimHelper lookup emits. On error only
     * handleThrowable runs, so callers such as onIncomingMessage post nothing for that message.
     */
    fun getUserInfo(account: String, onSuccess: (NimUserInfo) -> Unit) {
        val disposable = NimHelper.getUserInfo(account)
            .compose(applySchedulers())
            .subscribe({ onSuccess(it) }, { handleThrowable(it) })
        disposes.add(disposable)
    }

    fun releasePlayer() {
        releasePlayerListData.value = "true"
    }

    fun initPlayer() {
        initPlayerListData.value = "true"
    }

    /**
     * Server-side seat release. It is reached from lowerMike for every type, and mikeLiveListData
     * becomes true only when the request succeeds.
     */
    fun mikeLeave(wy_room_id: String, mike_no: String, uid: String, type: String) {
        val disposable = api.mikeLeave(wy_room_id, mike_no, uid, type)
            .compose(applySchedulers())
            .subscribe({
                mikeLiveListData.value = true
            }, { handleThrowable(it) })
        disposes.add(disposable)
    }

    /**
     * Asks whether channel_name already has an RTMP task and adds one when data.task is false.
     * joinRoomWy calls this on every join attempt, including the retry after reCreateLiveAVRoom.
     */
    fun getRtmpTask(channel_name: String) {
        val disposable = api.getRtmpTask(channel_name)
            .compose(applySchedulers())
            .subscribe({
                if (!it.data?.task!!) {
                    addRtmpTask(channel_name)
                }
            }, { handleThrowable(it) })
        disposes.add(disposable)
    }

    /**
     * Both handlers are empty, so neither success nor failure reaches any LiveData or
     * handleThrowable.
     */
    fun addRtmpTask(channel_name: String) {
        val disposable = api.addRtmpTask(channel_name)
            .compose(applySchedulers())
            .subscribe({ }, { })
        disposes.add(disposable)
    }

    /**
     * Pairs the gift catalogue with the mic users passed in from allMikeUser, copying them into a
     * mutable list. If the response data is null, packageListLiveData receives null.
     */
    fun roomGiftList(mikeUser: List<MikeUser>) {
        val disposable = api.roomGiftList()
            .compose(applySchedulers())
            .subscribe({
                packageListLiveData.value = it.data?.let { gifts ->
                    GiftUser(
                        gifts, mikeUser.toMutableList()
                    )
                }
            }, { handleThrowable(it) })
        disposes.add(disposable)
    }

    fun roomGiftBackpack() {
        val disposable = api.roomGiftBackpack()
            .compose(applySchedulers())
            .subscribe({
                backpackListLiveData.value = it.data
            }, { handleThrowable(it) })
        disposes.add(disposable)
    }

    /**
     * receive_ids may be null. After a successful send, all seat states are reloaded for
     * wy_room_id.
     */
    fun sendGift(wy_room_id: String, gift_id: String, gift_num: String, receive_ids: String?) {
        val disposable = api.sendGift(wy_room_id, gift_id, gift_num, receive_ids)
            .compose(applySchedulers())
            .subscribe({
                allMikeStatus(wy_room_id)
            }, { handleThrowable(it) })
        disposes.add(disposable)
    }

    /**
     * First half of a two-request chain: fetch the mic users, then roomGiftList. If the user data
     * is null, the gift list is never requested.
     */
    fun allMikeUser(wy_room_id: String) {
        val disposable = api.allMikeUser(wy_room_id)
            .compose(applySchedulers())
            .subscribe({
                it.data?.let { mikeUser -> roomGiftList(mikeUser) }
            }, { handleThrowable(it) })
        disposes.add(disposable)
    }

    /**
     * For type 25 messages, giftUrl is already Constant.baseUrl plus the gif path.
     */
    private fun playGift(giftUrl: String) {
        playGiftListData.value = giftUrl
    }

    /**
     * Loads only the LocalMusic rows whose isAdd column equals "1". No matching rows post an empty
     * list rather than null.
     */
    fun roomBgm() {
        val select = LitePal.where("isAdd= ?", "1")
        musicListLiveData.value = select.find(LocalMusic::class.java).toMutableList()
    }

    /** 网易云信音视频房间操作
     * 加入房间失败且房间不存在(404)时，先调用 reCreateLiveAVRoom 重建房间
     * */

    fun joinRoomWy(wy_room_id: String) {
        // Runs on every join attempt, so a 404 retry through reCreateLiveAVRoom checks the RTMP
        // task again.
        getRtmpTask(wy_room_id)
        AVChatManager.getInstance().joinRoom2(wy_room_id,
            AVChatType.AUDIO,
            object : AVChatCallback<AVChatData?> {
                // After joining, the player signal is released, the multi-mode user role is set to
                // 0 and the microphone starts muted. Leaving in lowerMike or belowRoom sets the
                // role back to 1 and signals initPlayer.
                override fun onSuccess(avChatData: AVChatData?) {
                    releasePlayer()
                    AVChatManager.getInstance()
                        .setParameter(AVChatParameters.KEY_SESSION_MULTI_MODE_USER_ROLE, 0)

                    // Disable mic
                    AVChatManager.getInstance().setMicrophoneMute(true)
                }

                // Only 404 triggers a rebuild; every other code is just logged. A successful
                // rebuild calls joinRoomWy again, so repeated 404s repeat the create-then-join
                // cycle.
                override fun onFailed(code: Int) {
                    if (code == 404) {
                        reCreateLiveAVRoom(wy_room_id)
                    }
                    Log.e("加入房间", code.toString())
                }

                override fun onException(exception: Throwable) {
                    Log.e("加入房间错误", exception.message.toString())
                }
            })
    }

    /**
     * Creates the AV room with no live task configs. On success it enables live RTC first and only
     * then rejoins, so the join uses the live settings.
     */
    fun reCreateLiveAVRoom(wy_room_id: String) {
        val serverRecords: MutableList<AVChatLiveTaskConfig> = ArrayList()
        AVChatManager.getInstance().createRoom(wy_room_id, null,
            serverRecords,
            object : AVChatCallback<AVChatChannelInfo?> {
                override fun onSuccess(avChatChannelInfo: AVChatChannelInfo?) {
                    enableLiveRtc()
                    joinRoomWy(wy_room_id)
                }

                // Code 417 still enables live RTC but does not rejoin. Every other code is only
                // logged.
                override fun onFailed(code: Int) {
                    if (code == 417) {
                        enableLiveRtc()
                        Log.e("创建房间", code.toString() + "")
                    } else {
                        Log.e("创建房间", code.toString() + "")
                    }
                }

                override fun onException(throwable: Throwable) {
                    Log.e("创建房间", throwable.message.toString() + "")
                }
            })
    }

    /**
     * Order matters: RTC is enabled before the channel profile and the parameter set are applied.
     * The parameters turn on live mode and the video frame filter and set the multi-mode user role
     * to 0.
     */
    fun enableLiveRtc() {
        AVChatManager.getInstance().enableRtc()
        AVChatManager.getInstance().setChannelProfile(1)
        val config = AVChatParameters()
        config.setBoolean(AVChatParameters.KEY_SESSION_LIVE_MODE, true)
        config.setInteger(AVChatParameters.KEY_SESSION_MULTI_MODE_USER_ROLE, 0)
        config.setBoolean(AVChatParameters.KEY_VIDEO_FRAME_FILTER, true)
        AVChatManager.getInstance().setParameters(config)
    }

    /**
     * With type "1" the AV room is left first, and mikeLeave runs only inside the success
     * callback. Any other type skips the AV calls and releases the seat on the server immediately.
     * Background mixing is stopped before leaving.
     */
    fun lowerMike(wy_room_id: String, mike_no: String, userId: String, type: String = "1") {
        if (type == "1") {
            AVChatManager.getInstance().stopAudioMixing()
            AVChatManager.getInstance().leaveRoom2(wy_room_id, object : AVChatCallback<Void?> {
                override fun onSuccess(aVoid: Void?) {
                    AVChatManager.getInstance()
                        .setParameter(AVChatParameters.KEY_SESSION_MULTI_MODE_USER_ROLE, 1)
                    initPlayer()
                    mikeLeave(wy_room_id, mike_no, userId, type)
                    attendanceListData.value = false
                }

                override fun onFailed(code: Int) {
                    Log.e("退出房间", code.toString() + "")
                }

                override fun onException(exception: Throwable) {
                    Log.e("退出房间", "错误" + exception.message)
                }
            })
            // Runs as soon as leaveRoom2 has been issued, without waiting for its callback.
            AVChatManager.getInstance().disableRtc()
        } else {
            mikeLeave(wy_room_id, mike_no, userId, type)
        }
    }

    /**
     * Same leave sequence as lowerMike with type "1", but it never calls mikeLeave, so the server
     * seat is not released.
     */
    fun belowRoom(wy_room_id: String) {
        AVChatManager.getInstance().stopAudioMixing()
        AVChatManager.getInstance().leaveRoom2(wy_room_id, object : AVChatCallback<Void?> {
            override fun onSuccess(aVoid: Void?) {
                AVChatManager.getInstance()
                    .setParameter(AVChatParameters.KEY_SESSION_MULTI_MODE_USER_ROLE, 1)
                initPlayer()
                attendanceListData.value = false
            }

            override fun onFailed(code: Int) {
                Log.e("退出房间", code.toString() + "")
            }

            override fun onException(exception: Throwable) {
                Log.e("退出房间", "错误" + exception.message)
            }
        })
        AVChatManager.getInstance().disableRtc()
    }

    /**
     * 网易云信消息
     * */

    private fun chatRoom() {
        // Subscribes chatRoomMsgObserver to incoming chat-room messages; onCleared unsubscribes
        // the same instance.
        NIMClient.getService(ChatRoomServiceObserver::class.java)
            .observeReceiveMessage(chatRoomMsgObserver, true)
    }

    /**
     * Both unregister calls pass false with the exact observer instances that chatRoom and
     * enterChatRoom registered.
     */
    override fun onCleared() {
        super.onCleared()
        // The SDK keeps its observers until they are removed, so this view model's go with it.
        NIMClient.getService(ChatRoomServiceObserver::class.java)
            .observeReceiveMessage(chatRoomMsgObserver, false)
        AVChatManager.getInstance().observeAVChatState(stateObserver, false)
    }

    /**
     * A null or empty batch does nothing. Otherwise each message is handed to onIncomingMessage in
     * batch order.
     */
    private var chatRoomMsgObserver = Observer<List<ChatRoomMessage?>?> { list ->
        val loginInfo = getUserInfo(Application.instance)
        if (loginInfo != null) {
            loginInfo.index_chatroom.toString()
        }

        if (list != null) {
            if (list.isNotEmpty()) {
                for (message in list) {
                    message!!.sessionId
                    onIncomingMessage(message)
                }
            }
        }
    }

    /**
     * Routes a message by the "type" value in its remote extension. Each case reads only the
     * extension keys it needs and posts to its own LiveData; codes not listed fall to the empty
     * else branch.
     */
    private fun onIncomingMessage(message: ChatRoomMessage) {
        val remoteExtension = message.remoteExtension

        // A missing extension or missing "type" skips the message. The value is converted through
        // its text, so a stored number or a string such as "15" both become 15.
        remoteExtension?.get("type")?.toString()?.toInt()?.let {
            when (it) {
                // These codes only forward the code as text, for example "9", so observers can
                // refresh seat state.
                7, 8, 9, 10, 11, 12,
                16, 17, 18, 32, 51,
                -> mikeAllStatusListData.value = it.toString()
                // Posts the code, then asynchronously builds a welcome line with the sender's NIM
                // name. That line arrives only if the user lookup succeeds.
                15 -> {
                    mikeAllStatusListData.value = it.toString()
                    getUserInfo(message.fromAccount) { nimUserInfo ->
                        val messageInfo = RoomMessage(content = String.format(
                            "欢迎<font color=#E6BB74>%s</font>进入我的直播间",
                            nimUserInfo.name))
                        messageInfo.type = it
                        messageListData.value = messageInfo
                    }
                }
                // from_id must be a String, or the cast throws. It is posted before the code, so
                // observers of theActiveListData see it first.
                19 -> {
                    theActiveListData.value = remoteExtension["from_id"] as String
                    mikeAllStatusListData.value = it.toString()
                }
                // Types 20 and 21 mirror each other: the seat number goes to closeMicListData for
                // 20 and to openMicListData for 21, followed by the code.
                20 -> {
                    val mikeNo = remoteExtension["mike_no"] as String
                    val fromId = remoteExtension["from_id"] as String
                    closeMicListData.value = mikeNo
                    mikeAllStatusListData.value = it.toString()
                }
                21 -> {
                    val mikeNo = remoteExtension["mike_no"] as String
                    val fromId = remoteExtension["from_id"] as String
                    openMicListData.value = mikeNo
                    mikeAllStatusListData.value = it.toString()
                }
                // The first two BrowList fields are empty strings; image may be null when absent
                // or not a String.
                22 -> {
                    val mikeNo = remoteExtension["mike_no"] as String
                    val image = remoteExtension["image"] as? String
                    browLiveData.value = BrowList("", "", image, mikeNo)
                }
                // The two blocks are independent. The chat line needs "image", and the gift
                // animation needs "gif", so either, both or neither can fire for one message.
                25 -> {
                    (remoteExtension["image"] as? String)?.let { image ->
                        getUserInfo(message.fromAccount) { nimUserInfo ->
                            val messageInfo = RoomMessage(content = String.format(
                                "<font color=#E6BB74>%s</font>赠送了%s",
                                nimUserInfo.name,
                                remoteExtension["gif"] as? String),
                                img = image)
                            messageInfo.type = it
                            messageListData.value = messageInfo
                        }
                    }

                    (remoteExtension["gif"] as? String)?.let { giftUrl ->
                        playGift(Constant.baseUrl + giftUrl)
                    }
                }
                // Types 26, 29, 30 and 31 share the same effect of flagging the room info for an
                // update.
                26 -> {
                    updateRoomInfoLiveData.value = true
                }
                29 -> {
                    updateRoomInfoLiveData.value = true
                }
                30 -> {
                    updateRoomInfoLiveData.value = true
                }
                31 -> {
                    updateRoomInfoLiveData.value = true
                }
                // Copies the notice fields from the extension; any key that is missing or not a
                // String leaves its field null.
                33 -> {
                    Log.e("礼物通知", message.remoteExtension.toString())
                    val messageInfo = RoomMessage()
                    messageInfo.msg = remoteExtension["msg"] as? String
                    messageInfo.master_id = remoteExtension["master_id"] as? String
                    messageInfo.master_name = remoteExtension["master_name"] as? String
                    messageInfo.gift_name = remoteExtension["gift_name"] as? String
                    messageInfo.uid = remoteExtension["uid"] as? String
                    messageInfo.wy_room_id = remoteExtension["wy_room_id"] as? String
                    messageInfo.user_name = remoteExtension["user_name"] as? String
                    messageInfo.type = it
                    messageListData.value = messageInfo
                }
                // "as?" binds tighter than "+", so the image path is cast first and then appended
                // to Constant.baseUrl.
                35, 45 -> {
                    fullScreenLiveData.value =
                        FullScreens(it, Constant.baseUrl + remoteExtension["image"] as? String)
                }
                // Reloads all seat states for the wy_room_id in the message, which may differ from
                // the room the screen joined.
                53 -> {
                    allMikeStatus(remoteExtension["wy_room_id"] as String)
                }
                // Welcome line with avatar and name. The last constructor argument is the text
                // "0", unlike the other cases that set type afterwards.
                0 -> {
                    getUserInfo(message.fromAccount) { nimUserInfo ->
                        messageListData.value = RoomMessage(
                            String.format("欢迎<font color=#E6BB74>%s</font>进入我的直播间",
                                nimUserInfo.name),
                            remoteExtension["headimgurl"] as? String,
                            nimUserInfo.name,
                            0.toString())
                    }
                }
                // Plain text message, passed through with its own type 2.
                2 -> {
                    val messageInfo = RoomMessage()
                    messageInfo.content = message.content
                    messageInfo.type = it
                    messageListData.value = messageInfo
                }
                // Types 3 and 5 both become type 3 lines.
                3, 5 -> {
                    val messageInfo = RoomMessage()
                    messageInfo.content = message.content
                    messageInfo.type = 3
                    messageListData.value = messageInfo
                }
                // Also shown as a type 3 line, and additionally reports the sender's from_id on
                // leaveRoomLiveData.
                4, 6 -> {
                    val messageInfo = RoomMessage()
                    messageInfo.content = message.content
                    messageInfo.type = 3
                    messageListData.value = messageInfo
                    leaveRoomLiveData.value = remoteExtension["from_id"] as String
                }
                else -> {}


            }

        }


    }

    /**
     * 进入聊天室
     * */
    fun enterChatRoom(wy_room_id: String) {
        // Enters the chat room with retry count 1; the outcome is only logged. It does not
        // register the message observer, which chatRoom does.
        val data = EnterChatRoomData(wy_room_id)
        NIMClient.getService(ChatRoomService::class.java).enterChatRoomEx(data, 1)
            .setCallback(object : RequestCallback<EnterChatRoomResultData?> {
                override fun onSuccess(param: EnterChatRoomResultData?) {
                    Log.e("输出", "进入聊天室成功${param}")


                }

                override fun onFailed(code: Int) {
                    Log.e("输出", "进入聊天室失败${code}")
                }

                override fun onException(exception: Throwable) {
                    Log.e("输出", "进入聊天室异常${exception}")
                }
            })
        // The fetched room info and any failure are discarded.
        NIMClient.getService(ChatRoomService::class.java).fetchRoomInfo(wy_room_id)
            .setCallback(object : RequestCallback<ChatRoomInfo?> {
                override fun onSuccess(param: ChatRoomInfo?) {

                }

                override fun onFailed(code: Int) {
                }

                override fun onException(exception: Throwable) {
                }
            })

        // Registered here rather than in the constructor, so AV callbacks such as mixing progress
        // arrive only after enterChatRoom has run.
        AVChatManager.getInstance().observeAVChatState(stateObserver, true)
    }

    /**
     * Only audio effect preload and mixing progress are acted on. The frame filter callbacks
     * return true, and every other callback is empty.
     */
    private val stateObserver = object : AVChatStateObserver {

        override fun onAudioMixingEvent(event: Int) {

        }

        override fun onAudioEffectPreload(effectId: Int, result: Int) {
            Log.e("预加载", result.toString())
            // The preloaded effect plays only when the result equals 3201; any other result is
            // just logged.
            if (result == 3201) {
                AVChatManager.getInstance().playAudioEffect(effectId, 1, true, 0.8f)
            }
        }

        override fun onAudioFrameFilter(frame: AVChatAudioFrame): Boolean {
            return true
        }

        override fun onAudioDeviceChanged(device: Int, set: Set<Int>, shouldSelect: Boolean) {

        }

        // Posts each mixing progress report, both values in milliseconds, for the music UI.
        override fun onAudioMixingProgressUpdated(progressMs: Long, durationMs: Long) {
            progressListData.value = MusicProgress(progressMs, durationMs)
        }

        override fun onJoinedChannel(code: Int, audioFile: String, videoFile: String, elapsed: Int) {

        }

        override fun onUserLeave(account: String, event: Int) {

        }

        override fun onUserJoined(account: String) {

        }
        override fun onLeaveChannel() {

        }
        override fun onProtocolIncompatible(status: Int) {

        }
        override fun onDisconnectServer(code: Int) {

        }
        override fun onNetworkQuality(account: String, quality: Int, stats: AVChatNetworkStats?) {

        }

        override fun onCallEstablished() {

        }

        override fun onConnectionTypeChanged(netType: Int) {

        }

        override fun onAVRecordingCompletion(account: String, filePath: String) {

        }

        override fun onLowStorageSpaceWarning(availableSize: Long) {

        }

        override fun onVideoFpsReported(account: String, fps: Int) {

        }

        override fun onRemotePublishVideo(account: String, videoTypes: IntArray?) {

        }

        override fun onRemoteUnpublishVideo(account: String) {

        }

        override fun onPublishVideoResult(result: Int) {

        }

        override fun onVideoFrameFilter(
            input: VideoFrame,
            outputFrames: Array<VideoFrame>,
            maybeDualInput: VideoFilterParameter,
        ): Boolean {
            return true
        }


        override fun onVideoFrameFilter(frame: AVChatVideoFrame, maybeDualInput: Boolean): Boolean {
            return true
        }

        override fun onVideoFrameResolutionChanged(
            account: String, width: Int, height: Int, rotate: Int,
        ) {

        }

        override fun onFirstVideoFrameAvailable(account: String) {

        }

        override fun onReportSpeaker(speakers: Map<String?, Int?>?, mixedEnergy: Int) {

        }

        override fun onAudioEffectPlayEvent(effectId: Int, event: Int) {

        }

        override fun onAVRecordingStart(account: String, fileDir: String) {

        }

        override fun onAudioRecordingStart(fileDir: String) {

        }

        override fun onAudioRecordingCompletion(filePath: String) {

        }
        override fun onLiveEvent(event: Int) {

        }

        override fun onTakeSnapshotResult(account: String, success: Boolean, file: String) {

        }

        override fun onUnsubscribeVideoResult(account: String, videoType: Int, result: Int) {

        }

        override fun onUnsubscribeAudioResult(result: Int) {

        }

        override fun onSubscribeVideoResult(account: String, videoType: Int, result: Int) {

        }

        override fun onSubscribeAudioResult(result: Int) {

        }

        override fun onSessionStats(sessionStats: AVChatSessionStats?) {

        }

        override fun onDeviceEvent(code: Int, desc: String?) {

        }

        override fun onUnpublishVideoResult(result: Int) {

        }

        override fun onFirstVideoFrameRendered(account: String) {

        }

    }


    /**
     * Starts the SDK mix, then sets fixed levels: 0.99 for local playback and 0.9 for the sent
     * stream.
     */
    fun startAudioMixing(
        path: String,
        loopback: Boolean,
        replace: Boolean,
        cycle: Int,
        volume: Float,
    ) {
        AVChatManager.getInstance().startAudioMixing(path, loopback, replace, cycle, volume)
        setAudioMixingPlaybackVolume(0.99f)
        setAudioMixingSendVolume(0.9f)
    }

    fun resumeAudioMixing() {
        AVChatManager.getInstance().resumeAudioMixing()
    }

    fun stopAudioMixing() {
        AVChatManager.getInstance().stopAudioMixing()
    }

    fun pauseAudioMixing() {
        AVChatManager.getInstance().pauseAudioMixing()
    }

    /**
     * Returns the SDK's own result for the seek.
     */
    fun seekAudioMixing(ms: Long): Boolean {
        return AVChatManager.getInstance().seekAudioMixing(ms)
    }

    fun setAudioMixingPlaybackVolume(volume: Float): Boolean {
        return AVChatManager.getInstance().setAudioMixingPlaybackVolume(volume)
    }

    /**
     * Private, so send volume is set only from startAudioMixing.
     */
    private fun setAudioMixingSendVolume(volume: Float): Boolean {
        return AVChatManager.getInstance().setAudioMixingSendVolume(volume)
    }

    /*
    * 聊天
    *
    * */
    fun historicalNews(roomId: String, limit: Int) {
        // Wraps the callback-based history pull in an Observable. Success emits the list once
        // without completing. Failure completes without emitting, so messageListLiveData keeps its
        // old value. An exception neither emits nor completes.
        val observable = Observable.create(ObservableOnSubscribe<List<ChatRoomMessage>> {
            NIMClient.getService(ChatRoomService::class.java)
                .pullMessageHistory(roomId,
                    System.currentTimeMillis(),
                    limit,
                    false)
                .setCallback(object : RequestCallback<List<ChatRoomMessage>> {
                    override fun onSuccess(p0: List<ChatRoomMessage>?) {
                        it.onNext(p0!!)
                    }

                    override fun onFailed(p0: Int) {
                        it.onComplete()
                    }

                    override fun onException(p0: Throwable?) {
                    }
                })
        })
        observable.compose(applySchedulers()).subscribe({
            var roomMessages = mutableListOf<RoomMessage>()

            // Each history item becomes a type 0 RoomMessage with an empty image, the sender's
            // nick and account, and the message time as createTime.
            for (item in it) {
                val messageInfo = RoomMessage(item.content, "", item.fromNick, item.fromAccount)
                messageInfo.type = 0
                messageInfo.createTime = item.time
                roomMessages.add(messageInfo)
            }
            // sort list by ascending order
            messageListLiveData.value = roomMessages.sortedWith(compareBy {
                it.createTime
            })

        }, {
            // Only logs; messageListLiveData is not updated on error.
            Log.e("输出", "接收消息失败")
        })

    }
}
