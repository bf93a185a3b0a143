/*
 * Keeps a stored search history and pages room search results, exposing both as LiveData. History
 * is loaded sorted by search_at, merged by searchKey on each new search and written back to
 * storage. search appends pages to roomList and reports which slice changed, sharing the page
 * counter between calls. isPassword asks for a room's password status and tags the reply with the
 * room id it was asked for.
 */
package com.lorlara.dolphin.viewmodel

import androidx.lifecycle.MutableLiveData

import com.lorlara.common.base.Application
import com.lorlara.common.base.BaseViewModel
import com.lorlara.common.extension.getSearchHistory
import com.lorlara.common.extension.saveSearchHistory
import com.lorlara.common.network.ApiFactory
import com.lorlara.dolphin.apis.HomeApi
import com.lorlara.dolphin.apis.UserApi
import com.lorlara.dolphin.entity.ListStatusParams
import com.lorlara.dolphin.entity.home.History
import com.lorlara.dolphin.entity.home.Search
import com.lorlara.dolphin.entity.room.IsPassword

import io.reactivex.rxjava3.core.Observable

class SearchViewModel : BaseViewModel() {

    /**
     * Oldest first by search_at; a null entry or a null time counts as 0 and sorts before any real
     * time.
     */
    private val comp = Comparator<History?> { t, t1 ->
        (t?.search_at ?: 0L).compareTo((t1?.search_at ?: 0L))
    }

    /**
     * Reset to 1 on restart and advanced only after a successful page, so a failed load retries
     * the same page.
     */
    private var page = 1

    private val api = ApiFactory.create(HomeApi::class.java)
    private val userApi = ApiFactory.create(UserApi::class.java)

    var isPswLiveData = MutableLiveData<IsPassword>()
    val historyLiveData = MutableLiveData<MutableList<History>>()
    val listStatusLiveData = MutableLiveData<ListStatusParams>()

    val roomList = mutableListOf<Search>()


    fun getHistoryList() {
        Observable.create<MutableList<History>> {
             it.onNext(Application.instance.getSearchHistory())
            it.onComplete()
        }.map {
            it.sortWith(comp)
            it
        }.compose(applySchedulers())
            .subscribe({
                historyLiveData.value = it
            }) {
                historyLiveData.value = mutableListOf()
                handleThrowable(it)
            }
    }

    fun addHistory(history: History) {
        var historyList = historyLiveData.value
        if (historyList.isNullOrEmpty()) {
            historyList = mutableListOf(history)
        } else {
            var isContains = false
            historyList.forEach {
                // A repeated searchKey updates the existing entry's search_at instead of adding a
                // duplicate, and the list is not re-sorted: with [a@100, b@200], adding a@300
                // leaves [a@300, b@200].
                if (history.searchKey == it.searchKey) {
                    isContains = true
                    it.search_at = history.search_at
                }
            }
            if (!isContains) historyList.add(history)
        }
        // Reassigning the same list still notifies observers of in-place changes; the whole list
        // is then persisted.
        historyLiveData.value = historyList
        Application.instance.saveSearchHistory(historyList)
    }

    fun search(searchKey: String, restart: Boolean) {
        if (restart) page = 1
        val disposable = api.search(searchKey, page)
            .compose(applySchedulers())
            .subscribe({
                val status = ListStatusParams()
                status.fetchSuccess = true
                status.type = if (restart) ListStatusParams.TYPE.RESTART else ListStatusParams.TYPE.LOAD_MORE
                // More than ten results means more may follow: 11 gives true, exactly 10 gives
                // false.
                status.hasMore = it.data?.data?.size?:0 > 10
                // Read before appending: with 20 rooms loaded and 5 arriving, startPosition is 20
                // and size is 5.
                status.startPosition = if (restart) 0 else roomList.size
                status.size = it.data?.data?.size?:0
                if (restart) roomList.clear()
                it.data?.data?.let { list ->
                    roomList.addAll(list)
                }
                listStatusLiveData.value = status
                page++
            }) {
                handleThrowable(it)
                // Keeps the last startPosition and size; hasMore stays true so the list can retry.
                listStatusLiveData.value = (listStatusLiveData.value ?: ListStatusParams()).apply {
                    type = if (restart) ListStatusParams.TYPE.RESTART else ListStatusParams.TYPE.LOAD_MORE
                    fetchSuccess = false
                    hasMore = true
                }
            }
        disposes.add(disposable)
    }
    fun isPassword(wy_room_id: String){
        val disposable = userApi.isPassword(wy_room_id)
            .compose(applySchedulers())
            .subscribe({
                // Stamps the requested room id onto the reply before posting; if data is null,
                // null is posted.
                it.data?.wy_room_id = wy_room_id

                isPswLiveData.value = it.data
            }){
                handleThrowable(it)
            }
        disposes.add(disposable)
    }
}
