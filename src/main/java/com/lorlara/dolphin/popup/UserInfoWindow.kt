/*
 * Shows a user's profile card as a popup inside a room and turns its buttons into room, friend and
 * navigation actions. getUserInfo stores the user id, room id, role and mike status, then fills
 * the views from a userCard request and a chat room member lookup. The click listeners set in
 * onViewCreated read that stored state, so they act on the last user passed to getUserInfo.
 * Room-level actions go back to the host through onConfirm with a numeric code, while blacklist,
 * mute, follow and gift actions call the APIs or NIM services here. Each Rx request overwrites the
 * single subscribe field, which dismiss disposes.
 */
package com.lorlara.dolphin.popup

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.common.extension.toast
import com.lorlara.common.network.ApiFactory
import com.lorlara.common.widget.LevelView
import com.lorlara.dolphin.R
import com.lorlara.dolphin.apis.FindApi
import com.lorlara.dolphin.apis.RoomApi
import com.lorlara.dolphin.apis.UserApi
import com.lorlara.dolphin.entity.room.MikeStatus
import com.lorlara.dolphin.entity.room.MikeUser
import com.lorlara.dolphin.popup.gift.SendGiftBlurPopupWindow
import com.lorlara.dolphin.ui.message.ChatActivity
import com.lorlara.dolphin.ui.mine.homepage.MineActivity
import com.lorlara.dolphin.ui.room.AnchorRoomActivity
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.chatroom.ChatRoomService
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember
import com.netease.nimlib.sdk.chatroom.model.MemberOption
import com.netease.nimlib.sdk.friend.FriendService
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import razerdp.basepopup.BasePopupWindow

/**
 * onConfirm receives an action code with the user id and mike number. The tvKickOut button sends
 * 61, tvHoldOn sends 1 or 2 depending on isMike, and tvBanMai sends 31 or 32 depending on mike
 * status 5.
 */
class UserInfoWindow(context: Context, val onConfirm: (action: Int, user_id: String, mike_no: String) -> Unit) : BasePopupWindow(context) {

    private val api: UserApi = ApiFactory.create(UserApi::class.java)
    private val findApi: FindApi = ApiFactory.create(FindApi::class.java)

    fun onCreateContentView(): View = createPopupById(R.layout.popup_user_info)

    private var uid: String? = null
    private var wyRoomId: String? = null
    private var mikeNoPop: String? = null
    /**
     * Role 3 is the default and hides clFour. Role 1 also sends tvBlock to the room-level
     * PullBlackPopup instead of the NIM friend blacklist.
     */
    private var role: Int = 3

    private var tvNickName: TextView? = null
    private var ivAvatar: ImageView? = null
    private var clFour: View? = null
    private var tvSign: TextView? = null
    private var tvAge: TextView? = null
    private var tvID: TextView? = null
    private var ivPretty: ImageView? = null
    private var tvLevel: LevelView? = null
    private var tvCharmLevel: LevelView? = null
    private var tvFans: TextView? = null
    private var tvCharm: TextView? = null
    private var tvFamily: TextView? = null
    private var tvGift: TextView? = null
    private var tvHoldOn: TextView? = null
    private var tvBanMai: TextView? = null
    private var tvFocusOn: TextView? = null
    private var tvBanned: TextView? = null
    private var tvBlock: TextView? = null


    override fun onViewCreated(contentView: View) {
        tvNickName = findViewById(R.id.tvNickName)
        ivAvatar = findViewById(R.id.ivAvatar)
        clFour = findViewById(R.id.clFour)
        tvSign = findViewById(R.id.tvSign)
        tvAge = findViewById(R.id.tvAge)
        tvID = findViewById(R.id.tvID)
        ivPretty = findViewById(R.id.ivPretty)
        tvLevel = findViewById(R.id.tvLevel)
        tvCharmLevel = findViewById(R.id.tvCharmLevel)
        tvFans = findViewById(R.id.tvFans)
        tvCharm = findViewById(R.id.tvCharm)
        tvFamily = findViewById(R.id.tvFamily)
        tvGift = findViewById(R.id.tvGift)
        tvHoldOn = findViewById(R.id.tvHoldOn)
        tvBanMai = findViewById(R.id.tvBanMai)
        tvFocusOn = findViewById(R.id.tvFocusOn)
        tvBanned = findViewById(R.id.tvBanned)
        tvBlock = findViewById(R.id.tvBlock)
        tvFocusOn?.setOnClickListener {
            // uid.toString() gives the text "null" if getUserInfo has not run yet.
            val map = hashMapOf("follow_id" to uid.toString())
            // This request is not stored in subscribe, so dismiss does not cancel it. On success
            // the popup closes, and errors are dropped.
            findApi.follow(map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
                dismiss()
            }, {})
        }
        findViewById<TextView>(R.id.tvPrivateChat).setOnClickListener {
            ChatActivity.talkTo(context, uid.toString())
            dismiss()
        }
        findViewById<TextView>(R.id.tvLook).setOnClickListener {
            uid?.let {
                followHer(it)
            }
        }
        findViewById<TextView>(R.id.tvGiving).setOnClickListener {
            // Closed first: dismiss() disposes the pending request, here the gift list's.
            dismiss()
            mikeUser()
        }
        tvBlock?.setOnClickListener {
            // For role 1 the room pull-black popup opens for wyRoomId. Any other role toggles the
            // NIM blacklist, and the add or remove callback closes the popup only on code 200.
            if (role != 1) {
                if (isInBlackList(uid.toString())) {
                    removeBlackList(uid.toString())
                } else {
                    addToBlackList(uid.toString())
                }
            } else {
                pullBlackPopup.apply {
                    updateData(wyRoomId.toString(), uid.toString())
                }.showPopupWindow()
            }
        }
        findViewById<TextView>(R.id.tvKickOut).setOnClickListener {
            onConfirm(61, uid.toString(), mikeNoPop.toString())
            dismiss()
        }
        tvHoldOn?.setOnClickListener {
            // isMike comes from the userCard response. A user on the mike sends code 1, any other
            // user sends code 2. Nothing is sent unless both mikeNoPop and uid are set, but the
            // popup still closes.
            if (isMike) {
                mikeNoPop?.let {
                    uid?.let { it1 -> onConfirm(1, it1, it) }
                }
            } else {
                mikeNoPop?.let {
                    uid?.let { it1 -> onConfirm(2, it1, it) }
                }
            }
            dismiss()
        }
        tvBanned?.setOnClickListener {
            // The current isMuted is passed in and memberOption applies the opposite state. When
            // no room id was given, only the dismiss happens.
            wyRoomId?.let { memberOption(it, uid, isMuted) }
            dismiss()
        }
        tvBanMai?.setOnClickListener {
            // Only status 5 sends 31. Any other status, or a null mikeStatusPopup, sends 32.
            if (mikeStatusPopup?.status == 5) {
                onConfirm(31, uid.toString(), mikeNoPop.toString())
            } else {
                onConfirm(32, uid.toString(), mikeNoPop.toString())
            }
            dismiss()
        }

        findViewById<TextView>(R.id.tvHomepage).setOnClickListener {
            MineActivity.start(context, uid.toString())
            dismiss()
        }
    }

    private var mikeStatusPopup: MikeStatus? = null

    /**
     * Example: role 2 shows clFour and role 3 hides it. A null wy_room_id skips the mute lookup
     * and leaves wyRoomId at its previous value. The mike and blacklist labels below are set at
     * once, before the userCard response arrives.
     */
    fun getUserInfo(uid: String, wy_room_id: String? = null, role: Int = 3, mikeStatus: MikeStatus? = null) {
        this.uid = uid
        this.role = role
        mikeNoPop = mikeStatus?.mike_no
        this.mikeStatusPopup = mikeStatus
        if (role < 3) {
            clFour?.visibility = View.VISIBLE
        } else {
            clFour?.visibility = View.GONE
        }
        wy_room_id?.let {
            wyRoomId = wy_room_id
            muted(it, uid)
        }
        // The response is applied on the main thread, and a failed request changes no views.
        subscribe = api.userCard(wy_room_id, uid).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            it.data?.user?.let { user ->
                tvNickName?.text = user.name
                ivAvatar?.loadCircleImage(user.avatar.toString())
                tvSign?.text = user.sign
                // Selected state marks sex "1" for the age view.
                tvAge?.isSelected = user.sex == "1"
                tvAge?.text = user.age
                tvFans?.text = user.fans_count
                tvGift?.text = user.gift_count
                tvFamily?.text = user.family_name
                tvCharm?.text = user.wealth_level
                tvLevel?.setLevel(user.wealth?.level.toString(), user.wealth?.image)
                tvCharmLevel?.setLevel(user.charm?.level.toString(), user.charm?.image)
            }
            it.data?.code?.let { code ->
                if (code.is_vip == "1") {
                    ivPretty?.visibility = View.VISIBLE
                } else {
                    ivPretty?.visibility = View.GONE
                }
                tvID?.text = "ID:" + code.code
            }
            if (it.data?.is_follow!!) {
                tvFocusOn?.text = "已关注"
            } else {
                tvFocusOn?.text = "关注"
            }

            it.data?.let {
                // userRoomId is the room that giftPopupWindow sends gifts to. It stays "" when the
                // card carries no room id.
                it.wy_room_id?.let { roomId -> userRoomId = roomId }
                isMike = it.is_mike
                tvHoldOn?.text = if (isMike) "抱下" else "抱上"
            }
        }, {

        })
        mikeStatus?.let {
            tvBanMai?.text = if (it.status == 5) "解麦" else "禁麦"
        }
        if (role == 1) {
            tvBlock?.text = "拉黑"
        } else {
            // For roles other than 1, the label reflects the local NIM blacklist at the moment
            // getUserInfo is called.
            tvBlock?.text = if (isInBlackList(uid)) "已拉黑" else "拉黑"
        }

    }

    /** getUserInfo for the user id this string holds, as called inside `apply {}`. */
    fun String.getUserInfo() = getUserInfo(this)

    private var isMike: Boolean = false

    /**
     * The gift popup is shown even when the response has no data. In that case the gift list is
     * simply not updated.
     */
    private fun roomGiftList(mikeUser: List<MikeUser>) {
        subscribe = roomApi.roomGiftList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                giftPopupWindow.apply {
                    it.data?.let { gift -> setGiftList("", mikeUser.toMutableList(), gift) }
                }.showPopupWindow()
            }, {

            })

    }

    /**
     * Triggered by the gift popup's second callback, this fills its backpack list from the
     * response data.
     */
    private fun roomGiftBackpack() {
        subscribe = roomApi.roomGiftBackpack().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                giftPopupWindow.setPackageList(it.data)
            }, {

            })

    }

    private fun sendGift(wy_room_id: String, gift_id: String, gift_num: String, receive_ids: String) {
        // Success and failure are both ignored, and the gift popup handles its own state.
        subscribe = roomApi.sendGift(wy_room_id, gift_id, gift_num, receive_ids)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ }, { })
    }

    private val roomApi: RoomApi = ApiFactory.create(RoomApi::class.java)


    private fun mikeUser() {
        // Builds a one-entry recipient list holding only this user, so gifts from this card go to
        // just them.
        roomGiftList(mutableListOf(MikeUser(uid, null, null, null, null, true)))
    }

    private var isMuted: Boolean = false

    /**
     * Looks up only this account in the chat room. The first member's isMuted sets the tvBanned
     * label, and an empty or failed result keeps the previous isMuted.
     */
    private fun muted(wy_room_id: String, uid: String) {
        val accounts: MutableList<String> = ArrayList()
        accounts.add(uid)
        NIMClient.getService(ChatRoomService::class.java)
            .fetchRoomMembersByIds(wy_room_id, accounts)
            .setCallback(object : RequestCallbackWrapper<List<ChatRoomMember>>() {
                override fun onResult(
                    code: Int,
                    result: List<ChatRoomMember>?,
                    exception: Throwable?
                ) {
                    if (result?.isNotEmpty() == true) {
                        this@UserInfoWindow.isMuted = result[0].isMuted
                        this@UserInfoWindow.tvBanned?.text = if (isMuted) "解禁" else "禁言"
                    }
                }
            })
    }

    /**
     * 传入当前禁言状态，切换为相反状态
     */
    private fun memberOption(wy_room_id: String, account: String?, isMuted: Boolean) {
        // The member option targets one account in one room. Passing !isMuted means true mutes a
        // currently unmuted user, and false lifts an existing mute.
        val option: MemberOption = MemberOption(wy_room_id, account)
        NIMClient.getService(ChatRoomService::class.java).markChatRoomMutedList(!isMuted, option)
    }

    /**
     * 房间内拉黑用户
     */
    val pullBlackPopup: PullBlackPopup by lazy {
        PullBlackPopup(context)
    }

    /**
     * 主播密码
     */
    val isPasswordPopupWindow: IsPasswordPopupWindow by lazy {
        IsPasswordPopupWindow(context, {

        })
    }


    /**
     * The popup is created on first use. Its send callback uses userRoomId from the last userCard
     * response, and its uid parameter (the receiver ids) shadows the class field.
     */
    private val giftPopupWindow: SendGiftBlurPopupWindow by lazy {
        SendGiftBlurPopupWindow(context, { _, gift, num, uid ->
            sendGift(wy_room_id = userRoomId, gift?.id.toString(), num, uid)
        }, {
            roomGiftBackpack()
        })
    }

    private val friendService: FriendService = NIMClient.getService(FriendService::class.java)

    fun removeBlackList(account: String) {
        // The popup closes only when the NIM call reports code 200, and any other code leaves it
        // open.
        friendService.removeFromBlackList(account).setCallback(object : RequestCallbackWrapper<Void>() {
            override fun onResult(code: Int, result: Void?, exception: Throwable?) {
                if (code == 200) {
                    dismiss()
                }
            }
        })
    }

    fun addToBlackList(account: String) {
        friendService.addToBlackList(account).setCallback(object : RequestCallbackWrapper<Void?>() {
            override fun onResult(code: Int, result: Void?, exception: Throwable?) {
                if (code == 200) {
                    dismiss()
                }
            }
        })
    }

    fun isInBlackList(account: String): Boolean {
        // Reads the locally synced NIM blacklist, so it returns at once without a network call.
        return friendService.isInBlackList(account)
    }

    private var subscribe: Disposable? = null
    private var herRoomId: String? = null

    /**
     * Gets the room that user_id is in. If it matches wyRoomId, a toast is shown instead. Both
     * being null also counts as a match. Otherwise it checks whether that room needs a password. A
     * password room opens IsPasswordPopupWindow with the room id, and an open room starts
     * AnchorRoomActivity with "" as the second argument. The inner request replaces subscribe, so
     * dismiss cancels the inner one.
     */
    fun followHer(user_id: String) {
        subscribe = api.followHer(user_id).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (wyRoomId == it.data?.wy_room_id) {
                    toast("已经和他在同一个房间")
                } else {
                    // Stored in a field so that the inner callback, whose it shadows this
                    // response, can still reach the room id.
                    herRoomId = it.data?.wy_room_id.toString()
                    subscribe =
                        api.isPassword(it.data?.wy_room_id.toString())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe({
                                it.data?.let {
                                    if (it.is_password!!) {
                                        isPasswordPopupWindow.apply {
                                            setRoomId(herRoomId.toString())
                                        }.showPopupWindow()
                                    } else {
                                        AnchorRoomActivity.start(context, herRoomId.toString(), "")
                                    }
                                }
                                // Runs after either branch, including when the password response
                                // has no data.
                                dismiss()
                            }, {


                            })

                }
            }, {

            })

    }

    private var userRoomId: String = ""

    /**
     * Only the request held in subscribe at this moment is disposed, and any earlier ones keep
     * running.
     */
    override fun dismiss() {
        super.dismiss()
        subscribe?.dispose()
    }
    init {
        // The content view is set at construction, so the views in onViewCreated are looked up
        // before any getUserInfo call.
        setContentView(onCreateContentView())
    }
}
