/*
 * Keeps the message history of one peer-to-peer chat in memory and reports each change to the UI.
 * Older pages from history queries go to the front of messageList, while received and locally sent
 * messages go to the end. Status callbacks replace an entry in place. Each change fills the
 * ListStatusParams object already held by listStatusChangeLiveData, or a new one, with a change
 * type, start position and count, and then posts it. SDK observers are registered in init and
 * removed in onCleared, and sessionId should be set before any fetch, send or filter, since all of
 * them read it.
 */
package com.lorlara.dolphin.viewmodel

import androidx.lifecycle.MutableLiveData
import com.lorlara.common.base.Application
import com.lorlara.common.base.BaseViewModel
import com.lorlara.dolphin.entity.ListStatusParams
import com.lorlara.nim.NimHelper
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import io.reactivex.rxjava3.core.Observable
import timber.log.Timber
import top.zibin.luban.Luban

class ChatViewModel : BaseViewModel() {

    /**
     * Positions posted through listStatusChangeLiveData are indexes into this list, so it is
     * changed only right before the matching status is posted.
     */
    val messageList = mutableListOf<IMMessage>()
    val listStatusChangeLiveData = MutableLiveData<ListStatusParams>()
    val userInfoLiveData = MutableLiveData<NimUserInfo>()
    private val service = NIMClient.getService(MsgService::class.java)

    private val incomingMessageObserver: Observer<MutableList<IMMessage>> by lazy {
        Observer { messages ->
            Timber.e("receive message,size is ${messages.size}")
            if (messages.isNullOrEmpty()) {
                return@Observer
            }

            // Keeps only P2P messages for the current sessionId, so traffic from other chats never
            // reaches the list.
            val validMessages = mutableListOf<IMMessage>()
            messages.forEach {
                if (isMyMessage(it)) {
                    validMessages.add(it)
                }
            }
            if (validMessages.isEmpty()) {
                return@Observer
            }
            // startPosition is the list size before appending: with 20 messages loaded and 3
            // received, it posts LOAD_MORE with startPosition 20 and size 3.
            val listStatusParams = listStatusChangeLiveData.value ?: ListStatusParams()
            listStatusParams.fetchSuccess = true
            listStatusParams.type = ListStatusParams.TYPE.LOAD_MORE
            listStatusParams.hasMore = true
            listStatusParams.startPosition = messageList.size
            listStatusParams.size = validMessages.size

            messageList.addAll(validMessages)
            listStatusChangeLiveData.value = listStatusParams
        }
    }

    private val messageStatusObserver: Observer<IMMessage> by lazy {
        Observer { message ->
            if (isMyMessage(message)) {
                var index = -1
                // Scans the whole list, so if a uuid appears twice the last match wins. A message
                // that is not in the list leaves index at -1 and is ignored.
                messageList.forEachIndexed { i, iMMessage ->
                    if (message.uuid == iMMessage.uuid) {
                        index = i
                    }
                }
                if (index < 0 || index >= messageList.size) {
                    return@Observer
                }

                messageList[index] = message
                val listStatusParams = listStatusChangeLiveData.value ?: ListStatusParams()
                listStatusParams.fetchSuccess = true
                listStatusParams.type = ListStatusParams.TYPE.POSITION_CHANGE
                listStatusParams.hasMore = true
                listStatusParams.startPosition = index
                listStatusParams.size = 1
                listStatusChangeLiveData.value = listStatusParams
            }
        }
    }

    var sessionId: String? = null

    init {
        registerObserver(true)
    }

    override fun onCleared() {
        super.onCleared()
        registerObserver(false)
    }


    fun fetchMessageList() {
        // An empty list uses a blank anchor stamped with the current time, so the query returns
        // the newest page. Otherwise the first, oldest loaded message is the anchor, so each call
        // pages further back.
        val anchor = if (messageList.isEmpty()) MessageBuilder.createEmptyMessage(
            sessionId,
            SessionTypeEnum.P2P,
            System.currentTimeMillis()
        ) else messageList[0]

        // The blocking SDK query is wrapped in an Observable so it runs on whatever schedulers
        // applySchedulers supplies.
        val disposable = Observable.create<List<IMMessage>> {
            it.onNext(
                service.queryMessageListExBlock(
                    anchor,
                    QueryDirectionEnum.QUERY_OLD,
                    10,
                    true
                )
            )
            it.onComplete()
        }.compose(applySchedulers()).subscribe({
            val isEmpty = messageList.isEmpty()

            val listStatusParams = listStatusChangeLiveData.value ?: ListStatusParams()
            listStatusParams.fetchSuccess = true
            listStatusParams.type =
                if (isEmpty) ListStatusParams.TYPE.RESTART else ListStatusParams.TYPE.FETCH_OLD
            // A full page of 10 suggests more history may exist. A shorter page, such as 7, means
            // the start of the conversation was reached.
            listStatusParams.hasMore = it.size >= 10
            listStatusParams.startPosition = 0
            listStatusParams.size = it.size

            // The first load posts RESTART. Later pages are inserted at index 0 and posted as
            // FETCH_OLD. startPosition is 0 in both cases.
            if (isEmpty) {
                messageList.addAll(it)
            } else {
                messageList.addAll(0, it)
            }

            listStatusChangeLiveData.value = listStatusParams
        }, {
            handleThrowable(it)

            // On failure, startPosition and size keep their previous values, and hasMore stays
            // true so the UI can retry.
            listStatusChangeLiveData.value = (listStatusChangeLiveData.value ?: ListStatusParams()).apply {
                fetchSuccess = false
                type =
                    if (messageList.isEmpty()) ListStatusParams.TYPE.RESTART else ListStatusParams.TYPE.FETCH_OLD
                hasMore = true
            }
        })
        disposes.add(disposable)
    }

    fun getUserInfo() {
        // A null sessionId is queried as an empty account string.
        val disposable = NimHelper.getUserInfo(sessionId ?: "")
            .compose(applySchedulers())
            .subscribe({ user ->
                userInfoLiveData.value = user
            }, {
                handleThrowable(it)
            })
        disposes.add(disposable)
    }

    fun sendMessage(message: IMMessage) {
        // The message is shown at once without waiting for delivery. Later delivery-state changes
        // arrive through messageStatusObserver, which finds the entry by uuid.
        service.sendMessage(message, false)

        val listStatusParams = listStatusChangeLiveData.value ?: ListStatusParams()
        listStatusParams.fetchSuccess = true
        listStatusParams.type = ListStatusParams.TYPE.LOAD_MORE
        listStatusParams.hasMore = true
        listStatusParams.startPosition = messageList.size
        listStatusParams.size = 1

        messageList.add(message)
        listStatusChangeLiveData.value = listStatusParams
    }

    fun ignoreNotification(ignore: Boolean) {
        // P2P marks this session as the one in view, and None clears that mark.
        service.setChattingAccount(
            sessionId,
            if (ignore) SessionTypeEnum.P2P else SessionTypeEnum.None
        )
    }

    fun compressImageAndSend(path: String) {
        Observable.just(path).map {
            // Luban leaves files under 500 KB as they are and writes compressed copies into the
            // app's files directory. get(it) returns the resulting File for the image message.
            return@map Luban.with(Application.instance).ignoreBy(500)
                .setTargetDir(Application.instance.filesDir.path).load(it).get(it)
        }.compose(applySchedulers()).subscribe({
            val message = MessageBuilder.createImageMessage(sessionId ?: "", SessionTypeEnum.P2P, it)
            sendMessage(message)
        }, {
            handleThrowable(it)
        })
    }

    /**
     * The same lazily created observer instances are passed when registering and when
     * unregistering, so removal matches the earlier registration.
     */
    private fun registerObserver(register: Boolean) {
        NIMClient.getService(MsgServiceObserve::class.java).run {
            observeReceiveMessage(incomingMessageObserver, register)
            observeMsgStatus(messageStatusObserver, register)
        }
    }

    private fun isMyMessage(message: IMMessage): Boolean {
        // While sessionId is null, only messages whose sessionId is also null match.
        return message.sessionType == SessionTypeEnum.P2P && (message.sessionId == sessionId)
    }
}
