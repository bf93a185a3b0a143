/*
 * Keeps a split view of the IM recent-contact list. One fixed contact id goes to
 * officialMessageLiveData, contacts that FriendService reports as friends go into friendList, and
 * a non-friend contact goes to strangersLiveData. queryRecentMessage loads the full list on an IO
 * thread, rebuilds everything and emits RESTART. The recent-contact observer, registered in init
 * and unregistered in onCleared, then patches friendList in place and emits POSITION_CHANGE or
 * LOAD_MORE with the changed range. Both paths write the same friendList, and
 * listStatusChangeLiveData tells the UI which part of it changed.
 */
package com.lorlara.dolphin.viewmodel

import androidx.lifecycle.MutableLiveData
import com.lorlara.common.base.BaseViewModel
import com.lorlara.dolphin.entity.ListStatusParams
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.friend.FriendService
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.RecentContact
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.CopyOnWriteArrayList

class RecentViewModel : BaseViewModel() {

    //系统官方消息
    val officialMessageLiveData = MutableLiveData<RecentContact?>()
    //陌生人消息
    val strangersLiveData = MutableLiveData<RecentContact?>()
    //好友消息列表
    val friendList = CopyOnWriteArrayList<RecentContact>()
    //列表状态更新
    val listStatusChangeLiveData = MutableLiveData<ListStatusParams>()

    private val friendService = NIMClient.getService(FriendService::class.java)

    /**
     * By lazy gives the same instance on every access, which unregistering needs because it must
     * pass the very observer that was registered.
     */
    private val messageChangeObserver: Observer<List<RecentContact>> by lazy {
        Observer<List<RecentContact>> { messageList ->

            var strangerMessage: RecentContact? = null

            messageList.forEach {

                if (it.contactId == "58695869") {
                    officialMessageLiveData.value = it
                } else {
                    if (friendService.isMyFriend(it.contactId)) {
                        var findPosition = false
                        // A linear scan by contactId. On a match the entry is replaced in place
                        // and a one-item change is posted at that index, for example a match at
                        // index 2 gives startPosition 2 and size 1.
                        for ((index, recentContact) in friendList.withIndex()) {
                            if (recentContact.contactId == it.contactId) {
                                findPosition = true
                                friendList[index] = it
                                //发射item范围改变
                                val params = listStatusChangeLiveData.value ?: ListStatusParams()
                                params.fetchSuccess = true
                                params.type = ListStatusParams.TYPE.POSITION_CHANGE
                                params.startPosition = index
                                params.size = 1
                                listStatusChangeLiveData.value = params
                                break
                            }
                        }

                        if (!findPosition) {
                            //之前列表中没有，表示新增加了一条消息
                            friendList.add(it)
                            val params = listStatusChangeLiveData.value ?: ListStatusParams()
                            params.fetchSuccess = true
                            params.type = ListStatusParams.TYPE.LOAD_MORE
                            // New friend contacts are appended at the end without re-sorting. A
                            // list of 4 becomes 5, giving startPosition 4 and size 1.
                            params.startPosition = friendList.size - 1
                            params.size = 1
                            listStatusChangeLiveData.value = params
                        }
                    } else {
                        //陌生人消息只取第一条
                        if (strangerMessage == null) {
                            strangerMessage = it
                        }
                    }
                }
            }

            // strangersLiveData is updated only when this batch has a non-friend contact;
            // otherwise it keeps its last value.
            strangerMessage?.let { strangersLiveData.value = it }

        }
    }

    private val messageStatusObserver: Observer<IMMessage> by lazy {
        Observer<IMMessage> {
        }
    }

    init {
        // Registering at construction means changes arrive even before the first query. A later
        // queryRecentMessage still clears and replaces friendList.
        registerObserver(true)
    }

    override fun onCleared() {
        super.onCleared()
        // Unregisters the same observer instances so no callbacks reach this ViewModel after it is
        // cleared.
        registerObserver(false)
    }

    /**
     * 查询消息
     */
    fun queryRecentMessage() {
        // queryRecentContactsBlock blocks, hence Schedulers.io(). A null result is turned into an
        // empty list, so the subscriber always gets exactly one emission.
        val disposable = Observable.create<List<RecentContact>> {
            var contacts = NIMClient.getService(MsgService::class.java)
                .queryRecentContactsBlock()
            if (contacts == null) contacts = mutableListOf()
            it.onNext(contacts)
            it.onComplete()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({

                var findAdmin = false
                var strangerMessage: RecentContact? = null
                val friends = mutableListOf<RecentContact>()

                it.forEach { message ->

                    if (message.contactId == "58695869") {
                        findAdmin = true
                        officialMessageLiveData.value = message
                    } else {

                        if (friendService.isMyFriend(message.contactId)) {
                            friends.add(message)
                        } else {
                            // Plain assignment means the last non-friend contact in the list wins.
                            // With none, null is posted below and clears the stranger entry.
                            strangerMessage = message
                        }
                    }

                }
                // Clears an official entry left from an earlier load when it is no longer in the
                // list.
                if (!findAdmin) {
                    officialMessageLiveData.value = null
                }
                strangersLiveData.value = strangerMessage
                friendList.clear()
                friendList.addAll(friends)
                val params = listStatusChangeLiveData.value ?: ListStatusParams()
                params.fetchSuccess = true
                params.type = ListStatusParams.TYPE.RESTART
                // hasMore is false because the whole recent list is loaded at once. size covers
                // the full rebuilt list.
                params.hasMore = false
                params.startPosition = 0
                params.size = friendList.size
                listStatusChangeLiveData.value = params

            }, {
                // On failure friendList is not touched. Only RESTART with fetchSuccess false is
                // posted, and startPosition and size keep their previous values.
                it.printStackTrace()
                val params = listStatusChangeLiveData.value ?: ListStatusParams()
                params.type = ListStatusParams.TYPE.RESTART
                params.fetchSuccess = false
                listStatusChangeLiveData.value = params
            })
        disposes.add(disposable)
    }

    private fun registerObserver(register: Boolean) {
        NIMClient.getService(MsgServiceObserve::class.java).apply {
            observeRecentContact(messageChangeObserver, register)
            observeMsgStatus(messageStatusObserver, register)
        }
    }
}
