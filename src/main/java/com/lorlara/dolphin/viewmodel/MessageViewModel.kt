/*
 * Loads the attention list page by page from MessageApi, and the black list and friend list from
 * the NIM SDK, posting each result through LiveData. Paging state lives in page and attentionList.
 * Each successful page is appended to attentionList, and a ListStatusParams is posted that tells
 * where the new rows start and how many arrived, so a list view can refresh only that range. The
 * black and friend lists first read account ids from FriendService. They then wrap UserService's
 * callback-based profile fetch in an Observable, so results and errors reach the same handlers as
 * the HTTP calls.
 */
package com.lorlara.dolphin.viewmodel

import androidx.lifecycle.MutableLiveData
import com.lorlara.common.base.BaseViewModel
import com.lorlara.common.network.ApiFactory
import com.lorlara.dolphin.apis.MessageApi
import com.lorlara.dolphin.entity.Attention
import com.lorlara.dolphin.entity.ListStatusParams
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.friend.FriendService
import com.netease.nimlib.sdk.uinfo.UserService
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import io.reactivex.rxjava3.core.Observable
import java.util.ArrayList

class MessageViewModel: BaseViewModel() {
    private val api = ApiFactory.create(MessageApi::class.java)
    private val friendService = NIMClient.getService(FriendService::class.java)
    private val userService = NIMClient.getService(UserService::class.java)
    /**
     * The next page to request, starting at 1; it advances only after a successful fetch, so a
     * failed load retries the same page.
     */
    private var page = 1

    /**
     * Holds every page loaded since the last restart, in arrival order.
     */
    val attentionList: MutableList<Attention> = ArrayList()
    val listStatusLiveData = MutableLiveData<ListStatusParams>()
    val blackListLiveData = MutableLiveData<List<NimUserInfo>>()
    val friendListLiveData = MutableLiveData<List<NimUserInfo>>()
    val removeBlackLiveData = MutableLiveData<String>()

    fun attentionList(restart: Boolean) {
        if (restart) {
            page = 1
        }
        api.attentionList(page).compose(applySchedulers()).subscribe({
            // The previously posted ListStatusParams object is reused and mutated, so observers
            // receive the same instance on every post.
            val status = listStatusLiveData.value ?: ListStatusParams()
            status.apply {
                fetchSuccess = true
                type = if (restart) ListStatusParams.TYPE.RESTART else ListStatusParams.TYPE.LOAD_MORE
                // Elvis binds tighter than the comparison, so a missing list counts as 0; for
                // example, 20 items give hasMore true and 10 give false.
                hasMore = it.data?.size ?: 0 > 10
                // Read before the new page is appended: with 15 rows held and 8 arriving,
                // startPosition is 15 and size is 8.
                startPosition = if (restart) 0 else attentionList.size
                size = it.data?.size ?: 0
            }

            if (restart) {
                attentionList.clear()
            }
            it.data?.let { list ->  attentionList.addAll(list) }

            listStatusLiveData.value = status
            page += 1
        }, {
            handleThrowable(it)
            val status = listStatusLiveData.value ?: ListStatusParams()
            status.apply {
                type = if (restart) ListStatusParams.TYPE.RESTART else ListStatusParams.TYPE.LOAD_MORE
                fetchSuccess = false
                // hasMore is forced true after a failure so another load can still be offered;
                // startPosition and size keep whatever the last post set.
                hasMore = true
            }
            listStatusLiveData.value = status
        })
    }

    fun blackList() {
        // The black list ids come synchronously from FriendService, and only their profiles are
        // fetched asynchronously; the emitter is completed or failed from the NIM callback.
        Observable.create<MutableList<NimUserInfo>> {
            //获取黑名单列表
            val blackList: List<String> = friendService.blackList
            //获取黑名单成员的资料
            userService.fetchUserInfo(blackList).setCallback(object :
                RequestCallbackWrapper<MutableList<NimUserInfo>>() {
                override fun onResult(code: Int, result: MutableList<NimUserInfo>?, exception: Throwable?) {
                    // Any result code other than 200 is treated as failure and ends the stream with
                    // an error.
                    if (code != 200 || result == null) {
                        it.onError(java.lang.IllegalStateException())
                    } else {
                        it.onNext(result)
                        it.onComplete()
                    }
                }
            })
        }.compose(applySchedulers()).subscribe({
            blackListLiveData.value = it
        }, { handleThrowable(it) })
    }

    /**
     * Only a 200 result posts the account; any other code is dropped with no message, so observers
     * learn only of successful removals.
     */
    fun removeBlackList(account: String) {
        friendService.removeFromBlackList(account).setCallback(object :
            RequestCallbackWrapper<Void?>() {
            override fun onResult(code: Int, result: Void?, exception: Throwable?) {
                if (code == 200) {
                    removeBlackLiveData.value = account
                }
            }
        })
    }

    fun friendList() {
        // Wraps the profile fetch the same way as blackList, using the friend accounts; a non-200
        // code or a null result ends the stream with an error.
        Observable.create<MutableList<NimUserInfo>> {
            val friends: List<String> = friendService.friendAccounts
            userService.fetchUserInfo(friends).setCallback(object :
                RequestCallbackWrapper<MutableList<NimUserInfo>>() {
                override fun onResult(code: Int, result: MutableList<NimUserInfo>?, exception: Throwable?) {
                    if (code != 200 || result == null) {
                        it.onError(IllegalStateException())
                    } else {
                        it.onNext(result)
                        it.onComplete()
                    }
                }
            })
        }.compose(applySchedulers()).subscribe({
            friendListLiveData.value = it
        }, { handleThrowable(it) })
    }
}
