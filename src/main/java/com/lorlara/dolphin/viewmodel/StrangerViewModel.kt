/*
 * Keeps a list of recent conversations with contacts who are not friends and reports changes to
 * that list through one LiveData of ListStatusParams. queryRecentMessage loads all recent contacts
 * on an io thread, filters them on the main thread, replaces strangerList and posts a RESTART
 * status. After that, the recent-contact observer replaces or appends single entries and posts
 * POSITION_CHANGE or LOAD_MORE with the affected range. A UI reads strangerList using the posted
 * startPosition and size. Observers are registered in init and removed in onCleared.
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

class StrangerViewModel : BaseViewModel() {

    /**
     * Iteration works on a snapshot, so the in-place set during forEachIndexed in the observer
     * does not throw ConcurrentModificationException.
     */
    val strangerList = CopyOnWriteArrayList<RecentContact>()

    val listStatusChangeLiveData = MutableLiveData<ListStatusParams>()

    private val friendService = NIMClient.getService(FriendService::class.java)

    private val messageChangeObserver by lazy {
        // For each changed contact that passes the same filter as queryRecentMessage, an entry
        // with a matching contactId is replaced in place; otherwise the contact is appended.
        // Example: a match at index 3 posts POSITION_CHANGE with startPosition 3 and size 1, and a
        // new contact added to a list of 5 lands at index 5 and posts LOAD_MORE with startPosition
        // 5.
        Observer<List<RecentContact>> { list ->
            list.forEach { recentContact ->
                if (recentContact.contactId != "58695869" && !friendService.isMyFriend(recentContact.contactId)) {
                    strangerList.forEachIndexed { index, listedContact ->
                        if (listedContact.contactId == recentContact.contactId) {
                            strangerList[index] = recentContact
                            // The same ListStatusParams object is changed and posted again, so
                            // fields not set here, such as hasMore, keep their values from earlier
                            // posts.
                            listStatusChangeLiveData.value =
                                (listStatusChangeLiveData.value ?: ListStatusParams()).apply {
                                    fetchSuccess = true
                                    type = ListStatusParams.TYPE.POSITION_CHANGE
                                    startPosition = index
                                    size = 1
                                }
                            // The label targets the outer list.forEach, so this ends handling of
                            // this contact, skips the append below and moves on to the next
                            // changed contact.
                            return@forEach
                        }
                    }
                    strangerList.add(recentContact)
                    listStatusChangeLiveData.value =
                        (listStatusChangeLiveData.value ?: ListStatusParams()).apply {
                            fetchSuccess = true
                            type = ListStatusParams.TYPE.LOAD_MORE
                            startPosition = strangerList.size - 1
                            size = 1
                        }
                }
            }
        }
    }

    private val messageStatusObserver by lazy {
        Observer<IMMessage> {

        }
    }

    init {
        registerObserver(true)
    }

    override fun onCleared() {
        super.onCleared()
        registerObserver(false)
    }

    /**
     * queryRecentContactsBlock blocks, so it runs on the io scheduler. A null result becomes an
     * empty list, which clears strangerList and posts RESTART with size 0.
     */
    fun queryRecentMessage() {
        val disposable = Observable.create<List<RecentContact>> { emitter ->
            val list =
                NIMClient.getService(MsgService::class.java).queryRecentContactsBlock()
            emitter.onNext(list ?: emptyList())
            emitter.onComplete()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ list ->
                val strangers = ArrayList<RecentContact>()
                list.forEach { recentContact ->
                    if (recentContact.contactId != "58695869" && !friendService.isMyFriend(recentContact.contactId)) {
                        strangers.add(recentContact)
                    }
                }
                // The whole list is replaced. hasMore is false because every recent contact is
                // loaded in one query.
                strangerList.clear()
                strangerList.addAll(strangers)
                listStatusChangeLiveData.value =
                    (listStatusChangeLiveData.value ?: ListStatusParams()).apply {
                        fetchSuccess = true
                        type = ListStatusParams.TYPE.RESTART
                        hasMore = false
                        startPosition = 0
                        size = strangerList.size
                    }
            }, {
                // On error strangerList keeps its old contents, and only a RESTART status with
                // fetchSuccess false is posted.
                it.printStackTrace()
                listStatusChangeLiveData.value =
                    (listStatusChangeLiveData.value ?: ListStatusParams()).apply {
                        type = ListStatusParams.TYPE.RESTART
                        fetchSuccess = false
                    }
            })
        disposes.add(disposable)
    }

    /**
     * The lazy delegates always return the same observer instances, so the removal in onCleared
     * matches the registration made in init.
     */
    private fun registerObserver(register: Boolean) {
        NIMClient.getService(MsgServiceObserve::class.java).apply {
            observeRecentContact(messageChangeObserver, register)
            observeMsgStatus(messageStatusObserver, register)
        }
    }
}
