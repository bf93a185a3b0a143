/*
 * Runs a chat room screen on the NetEase IM SDK. Setting roomId enters the room, and a receive
 * observer registered at construction keeps only that room's messages. History pages, sent
 * messages and live messages all pass through addList2Message, which changes the shared
 * messageList and then posts a ListStatusParams so the view can apply the same change. Two
 * five-second HTTP polling loops publish the top content and the gift top, and publish only when
 * the result differs from the current value. The class also looks up user info and whether a room
 * has a password.
 */
package com.lorlara.dolphin.viewmodel

import androidx.lifecycle.MutableLiveData
import com.lorlara.common.base.BaseViewModel
import com.lorlara.common.extension.toast
import com.lorlara.common.network.ApiFactory
import com.lorlara.common.network.base.Response
import com.lorlara.dolphin.apis.HomeApi
import com.lorlara.dolphin.apis.UserApi
import com.lorlara.dolphin.entity.ListStatusParams
import com.lorlara.dolphin.entity.home.GiftTop
import com.lorlara.dolphin.entity.home.TopContent
import com.lorlara.dolphin.entity.room.IsPassword
import com.lorlara.nim.NimHelper
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder
import com.netease.nimlib.sdk.chatroom.ChatRoomService
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class BroadViewModel : BaseViewModel() {


    private val userApi = ApiFactory.create(UserApi::class.java)

    private val api: HomeApi = ApiFactory.create(HomeApi::class.java)

    /**
     * Setting a non-null id enters that chat room, while null only clears the field. The same
     * value picks which incoming messages are kept and which room sendMessage and historyList
     * target.
     */
    var roomId: String? = null
        set(value) {

            field = value

            value?.let {
                service.enterChatRoom(EnterChatRoomData(it))
            }
        }

    var isPswLiveData: MutableLiveData<IsPassword> = MutableLiveData()


    /**
     * ChatRoomService
     */
    private val service: ChatRoomService = NIMClient.getService(ChatRoomService::class.java)

    /**
     * 监听服务
     */
    private val observer: ChatRoomServiceObserver = NIMClient.getService(ChatRoomServiceObserver::class.java)

    /**
     * 聊天室消息监听
     */
    private val messageObserver: Observer<List<ChatRoomMessage>> = object : Observer<List<ChatRoomMessage>> {
        // Messages whose sessionId differs from roomId are dropped, so a batch made up only of
        // other rooms' traffic causes no list update.
        override fun onEvent(t: List<ChatRoomMessage>) {
            val list = ArrayList<ChatRoomMessage>()
            t.forEach {
                if (it.sessionId == roomId) {
                    list.add(it)
                }
            }
            if (list.isNotEmpty()) {
                addList2Message(list, false)
            }
        }
    }

    /**
     * The same observer instance is registered here and removed in onCleared, so the subscription
     * lasts exactly as long as the ViewModel.
     */
    init {
        observer.observeReceiveMessage(messageObserver, true)
    }

    override fun onCleared() {
        super.onCleared()
        observer.observeReceiveMessage(messageObserver, false)

    }

    /**
     * 是否循环请求置顶和礼物数据
     */
    var isLoopRunning = true
    /**
     * messages
     */
    val messageList = mutableListOf<ChatRoomMessage>()
    /**
     * One ListStatusParams object is reused: each update mutates its fields and posts it again.
     */
    val listStatusChangeLiveData = MutableLiveData<ListStatusParams>()


    /**
     * The message is added locally at index 0 right away, like a live message, without waiting for
     * the send result.
     */
    fun sendMessage(content: String) {
        val message = ChatRoomMessageBuilder.createChatRoomTextMessage(roomId, content)
        service.sendMessage(message, false)
        addList2Message(mutableListOf(message), false)
    }


    val topLiveData = MutableLiveData<TopContent?>()
    val giftLiveData = MutableLiveData<GiftTop?>()

    /**
     * Asks for up to 50 messages older than time. A successful, non-empty page replaces
     * messageList as a restart.
     */
    fun historyList(time: Long) {
        service.pullMessageHistoryEx(roomId, time, 50, QueryDirectionEnum.QUERY_OLD)
            .setCallback(object : RequestCallbackWrapper<List<ChatRoomMessage>>() {
                override fun onResult(
                    code: Int,
                    result: List<ChatRoomMessage>?,
                    exception: Throwable?
                ) {
                    if (code == 200 && !result.isNullOrEmpty()) {
                        addList2Message(result, true)
                        return
                    }
                    // When the page is empty or the request failed, the list is left unchanged and
                    // hasMore is set to true. The error text posted below is null when there is no
                    // exception.
                    listStatusChangeLiveData.value =
                        (listStatusChangeLiveData.value ?: ListStatusParams()).apply {
                            fetchSuccess = true
                            type = ListStatusParams.TYPE.FETCH_OLD
                            hasMore = true
                        }
                    showMessageLiveData.value = exception?.message
                }

            })
    }

    /**
     * Ticks at 0, 5, 10 seconds and so on. While isLoopRunning is false, each tick yields a blank
     * Response instead of making a request.
     */
    fun getTopLoop() {
        disposes.add(
            Observable.interval(0, 5, TimeUnit.SECONDS)
                .flatMap {
                    if (isLoopRunning) {
                        // a failed request is reported and skipped, so the next tick asks again
                        api.getTop("").compose(applySchedulers()).doOnError { e -> handleThrowable(e) }
                            .onErrorResumeNext { Observable.empty<Response<TopContent>>() }
                    } else {
                        Observable.just(Response())
                    }
                }
                .compose(applySchedulers())
                .subscribe({
                    if (it?.isSuccess() == true) {
                        // The top content is republished only when uid or add_time changes, so the
                        // countdown is not restarted on every tick.
                        if (topLiveData.value?.uid != it.data?.uid || topLiveData.value?.add_time != it.data?.add_time) {
                            topLiveData.value = (it.data)
                            // A result with a null add_time is still published, but no countdown
                            // starts.
                            if (it.data?.add_time == null) {
                                return@subscribe
                            }
                            // the top content stays valid for 600 seconds after add_time
                            val valid_s = (it.data?.add_time!! + 600 - System.currentTimeMillis() / 1000)
                            if (valid_s > 0) {
                                countdownStart(valid_s.toInt())
                            }
                        }
                    }
                }, {
                    handleThrowable(it)
                })
        )
    }

    /**
     * Uses the same five-second pause-aware polling as getTopLoop, but for the gift top.
     */
    fun getGiftLoop() {
        disposes.add(
            Observable.interval(0, 5, TimeUnit.SECONDS)
                .flatMap {
                    if (isLoopRunning) {
                        // a failed request is reported and skipped, so the next tick asks again
                        api.getGiftTop("").compose(applySchedulers()).doOnError { e -> handleThrowable(e) }
                            .onErrorResumeNext { Observable.empty<Response<GiftTop>>() }
                    } else {
                        Observable.just(Response())
                    }
                }
                .compose(applySchedulers())
                .subscribe({
                    if (it?.isSuccess() == true) {
                        // The value is replaced when add_time, sender id or receiver id differs from
                        // the current value.
                        if (giftLiveData.value?.add_time != it.data?.add_time || giftLiveData.value?.send_user?.id != it.data?.send_user?.id || giftLiveData.value?.receive_user?.id != it.data?.receive_user?.id) {
                            giftLiveData.value = (it.data)
                        }
                    }
                }, {
                    handleThrowable(it)
                })
        )
    }

    /**
     * merge list into messageList
     */
    private fun addList2Message(result: List<ChatRoomMessage>, restart: Boolean) {
        // Live and sent messages are inserted at the front. A restart clears the list and replaces
        // it with the page. In both cases the posted status says the change starts at position 0
        // and has the size of result, so the view can update only that range.
        if (!restart) {
            messageList.addAll(0, result)
        } else {
            messageList.clear()
            messageList.addAll(result)
        }
        listStatusChangeLiveData.value =
            (listStatusChangeLiveData.value ?: ListStatusParams()).apply {
                fetchSuccess = true
                // Any change that is not a restart, including a live message, is reported as
                // FETCH_OLD.
                type = if (restart) ListStatusParams.TYPE.RESTART else ListStatusParams.TYPE.FETCH_OLD
                // A full page of 50 or more means older history may remain; live messages leave it
                // as it was.
                if (restart) hasMore = result.size >= 50
                startPosition = 0
                size = result.size
            }
    }

    /**
     * The callback receives the user info on the main thread. On failure it is never called; the
     * stack trace is printed and the message is shown as a toast.
     */
    fun getUserInfo(account: String, onComplete: (NimUserInfo) -> Unit) {
        disposes.add(
            NimHelper.getUserInfo(account)
                .observeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    onComplete.invoke(it)
                }, {
                    it.printStackTrace()
                    it.message?.toast()
                })
        )
    }

    /**
     * Posts the room's password flag to isPswLiveData.
     */
    fun isPassword(wy_room_id: String) {
        disposes.add(
            userApi.isPassword(wy_room_id)
                .compose(applySchedulers())
                .subscribe({
                    // The requested room id is written into the returned data so observers know
                    // which room it belongs to. If data is null, null is posted.
                    it.data?.wy_room_id = wy_room_id
                    isPswLiveData.value = it.data

                }, { throwable ->
                    handleThrowable(throwable)
                })
        )
    }


}
