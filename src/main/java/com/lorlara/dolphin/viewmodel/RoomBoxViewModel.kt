/*
 * Gives the room screens their server calls for treasure boxes, room settings, mic control,
 * sharing and emojis. Each method sends one RoomBoxApi request through applySchedulers and puts
 * response.data into the MutableLiveData that matches it. Errors go to handleThrowable, and each
 * subscription is added to the inherited disposes. getBoxConfig starts getBox only after it has
 * set the config, so observers see the config before the box type. memberOption is the one method
 * that calls the NIM chat room service directly and keeps nothing in disposes.
 */
package com.lorlara.dolphin.viewmodel

import androidx.lifecycle.MutableLiveData

import com.lorlara.common.base.BaseViewModel
import com.lorlara.common.network.ApiFactory
import com.lorlara.dolphin.apis.RoomBoxApi
import com.lorlara.dolphin.entity.ShareInfo
import com.lorlara.dolphin.entity.room.BoxConfig
import com.lorlara.dolphin.entity.room.BoxListJackpot
import com.lorlara.dolphin.entity.room.BoxRank
import com.lorlara.dolphin.entity.room.BoxType
import com.lorlara.dolphin.entity.room.BrowList
import com.lorlara.dolphin.entity.room.OpenBox
import com.lorlara.dolphin.entity.room.RoomBlack
import com.lorlara.dolphin.entity.room.RoomInfo
import com.lorlara.dolphin.entity.room.RoomTag
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.chatroom.ChatRoomService
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember
import com.netease.nimlib.sdk.chatroom.model.MemberOption

class RoomBoxViewModel : BaseViewModel() {

    /**
     * Built once for each view model, and every request method below shares it.
     */
    private val api = ApiFactory.create(RoomBoxApi::class.java)

    val boxConfigLiveData = MutableLiveData<List<BoxConfig>>()

    /**
     * These holders are var, unlike boxConfigLiveData, so assigning a new instance would leave
     * observers on the old one with no more updates.
     */
    var boxTypeLiveData = MutableLiveData<BoxType>()
    var openBoxLiveData = MutableLiveData<OpenBox>()
    var roomLiveData = MutableLiveData<RoomInfo>()
    var roomTagLiveData = MutableLiveData<List<RoomTag>>()
    var roomUpdateLiveData = MutableLiveData<String>()
    var roomBlackLiveData = MutableLiveData<List<RoomBlack>>()
    /**
     * Typed Any because the screen only needs to know the delete finished; the payload is whatever
     * response.data holds.
     */
    var deleteBlackLiveData = MutableLiveData<Any>()
    var boxRuleLiveData = MutableLiveData<String>()

    var shareLiveData = MutableLiveData<ShareInfo>()

    var boxRankLiveData = MutableLiveData<List<BoxRank>>()
    var boxListJackpotLiveData = MutableLiveData<List<BoxListJackpot>>()

    var browListLiveData = MutableLiveData<List<BrowList>>()


    /**
     * Loads the box configuration list and then the box type in sequence.
     */
    fun getBoxConfig() {
        val disposable = api.getBoxConfig()
            .compose(applySchedulers())
            .subscribe({ response ->
                boxConfigLiveData.value = response.data
                // getBox is only reached from here after a successful config response; if the
                // config request fails, this method does not request the box type.
                getBox()
            }, { e ->
                handleThrowable(e)
            })
        disposes.add(disposable)
    }

    fun getBox() {
        val disposable = api.getBox()
            .compose(applySchedulers())
            .subscribe({ response ->
                boxTypeLiveData.value = response.data
            }, { e ->
                handleThrowable(e)
            })
        disposes.add(disposable)
    }

    /**
     * The count, diamond and id strings go to the server as they are, with no check here; the
     * result of the opening lands in openBoxLiveData.
     */
    fun openBox(count: String, diamond: String, id: String) {
        val disposable = api.openBox(count, diamond, id)
            .compose(applySchedulers())
            .subscribe({ response ->
                openBoxLiveData.value = response.data
            }, { e ->
                handleThrowable(e)
            })
        disposes.add(disposable)
    }

    fun boxRule() {
        val disposable = api.boxRule()
            .compose(applySchedulers())
            .subscribe({ response ->
                boxRuleLiveData.value = response.data
            }, { e ->
                handleThrowable(e)
            })
        disposes.add(disposable)
    }

    /**
     * Takes date and page as strings; each call replaces boxRankLiveData with that page alone, so
     * the list does not grow across pages.
     */
    fun boxRank(date: String, page: String) {
        val disposable = api.boxRank(date, page)
            .compose(applySchedulers())
            .subscribe({ response ->
                boxRankLiveData.value = response.data
            }, { e ->
                handleThrowable(e)
            })
        disposes.add(disposable)
    }

    /**
     * type is Any and goes to the API untouched; by default the call asks for the first page with
     * up to 100 entries, for example boxList(2) asks for page 1 and size 100.
     */
    fun boxList(type: Any, page: Int = 1, pageSize: Int = 100) {
        val disposable = api.boxList(type, page, pageSize)
            .compose(applySchedulers())
            .subscribe({ response ->
                boxListJackpotLiveData.value = response.data
            }, { e ->
                handleThrowable(e)
            })
        disposes.add(disposable)
    }

    //--------------房间内---------------

    fun roomInfo(wy_room_id: String) {
        // Fills roomLiveData, which screens can read back for the current settings before they
        // call roomUpdate.
        val disposable = api.roomInfo(wy_room_id)
            .compose(applySchedulers())
            .subscribe({ response ->
                roomLiveData.value = response.data
            }, { e ->
                handleThrowable(e)
            })
        disposes.add(disposable)
    }

    fun getUpdateTag() {
        val disposable = api.getUpdateTag()
            .compose(applySchedulers())
            .subscribe({ response ->
                roomTagLiveData.value = response.data
            }, { e ->
                handleThrowable(e)
            })
        disposes.add(disposable)
    }

    /**
     * The API receives isGodHao in the ninth slot and isGold in the tenth, so a caller must pass
     * them by name and not by position.
     */
    fun roomUpdate(
        wy_room_id: String,
        name: String? = null,
        topic: String? = null,
        password: String? = null,
        bgi_id: String? = null,
        welcome: String? = null,
        tag_id: String? = null,
        mode: String? = null,
        isGold: String? = null,
        isGodHao: String? = null,
    ) {
        // Nullable fields reach api.roomUpdate unchanged; this method does not drop or default any
        // of them. isGold is the screen-typing switch (is_chat), isGodHao the god-hao one (is_gold),
        // as RoomSetActivity shows them from room info.
        val disposable = api.roomUpdate(wy_room_id, name, topic, password, bgi_id, welcome, tag_id, mode, isGodHao, isGold)
            .compose(applySchedulers())
            .subscribe({ response ->
                roomUpdateLiveData.value = response.data
            }, { e ->
                handleThrowable(e)
            })
        // roomUpdateLiveData gets the server's string reply, which tells observers that the update
        // went through.
        disposes.add(disposable)
    }

    fun roomBlacklist(wy_room_id: String) {
        val disposable = api.roomBlacklist(wy_room_id)
            .compose(applySchedulers())
            .subscribe({ response ->
                roomBlackLiveData.value = response.data
            }, { e ->
                handleThrowable(e)
            })
        disposes.add(disposable)
    }

    /**
     * Removes one uid from the room blacklist; the list is not fetched again here, so a caller who
     * wants fresh data calls roomBlacklist afterwards.
     */
    fun deleteBlacklist(wy_room_id: String, uid: String) {
        val disposable = api.deleteBlacklist(wy_room_id, uid)
            .compose(applySchedulers())
            .subscribe({ response ->
                deleteBlackLiveData.value = response.data
            }, { e ->
                handleThrowable(e)
            })
        disposes.add(disposable)
    }

    /**
     * mikeMuted, mikeUnMuted, allMikeMuted, disableMike, enableMike and sendBrow all leave their
     * success handler empty, so only a failure reaches the screen, through handleThrowable.
     */
    fun mikeMuted(wy_room_id: String, mikeNo: String) {
        val disposable = api.mikeMuted(wy_room_id, mikeNo)
            .compose(applySchedulers())
            .subscribe({

            }, { e ->
                handleThrowable(e)
            })
        disposes.add(disposable)
    }

    fun mikeUnMuted(wy_room_id: String, mikeNo: String) {
        val disposable = api.mikeUnMuted(wy_room_id, mikeNo)
            .compose(applySchedulers())
            .subscribe({

            }, { e ->
                handleThrowable(e)
            })
        disposes.add(disposable)
    }

    /**
     * Uses isMike as the mute flag for the account in the NIM chat room wy_room_id; the callbacks
     * are empty, so neither success nor failure is published anywhere.
     */
    fun memberOption(account: String?, isMike: Boolean, wy_room_id: String) {
        // MemberOption pairs the room id with the account it acts on; account may be null and is
        // passed on without a check.
        val option = MemberOption(wy_room_id, account)
        NIMClient.getService(ChatRoomService::class.java).markChatRoomMutedList(isMike, option)
            .setCallback(object : RequestCallback<ChatRoomMember?> {
                override fun onSuccess(param: ChatRoomMember?) {

                }

                override fun onFailed(code: Int) {

                }

                override fun onException(exception: Throwable) {
                }
            })
    }

    /**
     * type decides what the server does for the whole room's mics; this method does not read it.
     */
    fun allMikeMuted(type: String, wy_room_id: String) {
        val disposable = api.allMikeMuted(type, wy_room_id)
            .compose(applySchedulers())
            .subscribe({

            }, { e ->
                handleThrowable(e)
            })
        disposes.add(disposable)
    }

    fun disableMike(wy_room_id: String, mikeNo: String) {
        val disposable = api.disableMike(wy_room_id, mikeNo)
            .compose(applySchedulers())
            .subscribe({

            }, { e ->
                handleThrowable(e)
            })
        disposes.add(disposable)
    }

    fun enableMike(wy_room_id: String, mikeNo: String) {
        val disposable = api.enableMike(wy_room_id, mikeNo)
            .compose(applySchedulers())
            .subscribe({

            }, { e ->
                handleThrowable(e)
            })
        disposes.add(disposable)
    }

    /**
     * Asks for share content without any room id, and the ShareInfo reply goes to shareLiveData.
     */
    fun shareRoom() {
        val disposable = api.shareRoom()
            .compose(applySchedulers())
            .subscribe({ response ->
                shareLiveData.value = response.data
            }, { e ->
                handleThrowable(e)
            })
        disposes.add(disposable)
    }

    /**
     * Fills browListLiveData with the emojis that sendBrow's emoji_id refers to.
     */
    fun getBrow() {
        val disposable = api.getBrow()
            .compose(applySchedulers())
            .subscribe({ response ->
                browListLiveData.value = response.data
            }, { e ->
                handleThrowable(e)
            })
        disposes.add(disposable)
    }

    /**
     * Sends one emoji to the mic position mike_no in the room; the display side is not handled by
     * this view model.
     */
    fun sendBrow(wy_room_id: String, mike_no: String, emoji_id: String) {
        val disposable = api.sendBrow(wy_room_id, mike_no, emoji_id)
            .compose(applySchedulers())
            .subscribe({

            }, { e ->
                handleThrowable(e)
            })
        disposes.add(disposable)
    }

}
