/*
 * Wraps RoomRankApi calls for a room screen: wealth and charm rankings, paged online-user search,
 * adding or removing admins, the admin list, the background list and a background change. Every
 * method takes the same path: request, then applySchedulers, then on success the response payload
 * is written into one LiveData, while an error goes to handleThrowable. The fields share no state
 * with each other, so calls may run in any order. Overlapping calls of one kind overwrite that
 * LiveData in the order they complete.
 */
package com.lorlara.dolphin.viewmodel

import androidx.lifecycle.MutableLiveData
import com.lorlara.common.base.BaseViewModel
import com.lorlara.common.network.ApiFactory
import com.lorlara.dolphin.apis.RoomRankApi
import com.lorlara.dolphin.entity.home.Rank
import com.lorlara.dolphin.entity.room.OnlineUser
import com.lorlara.dolphin.entity.room.RoomBg

/**
 * Room rankings, online users, admins and backgrounds, with each request's disposable added to
 * disposes.
 */
class RoomRankViewModel : BaseViewModel() {

    private val api = ApiFactory.create(RoomRankApi::class.java)

    val wealthRankLiveData = MutableLiveData<List<Rank>>()
    val charmRankLiveData = MutableLiveData<List<Rank>>()
    var onLineLiveData = MutableLiveData<OnlineUser>()
    var onlineUpdateData = MutableLiveData<Boolean>()
    var adminLiveData = MutableLiveData<OnlineUser>()
    var roomBgLiveData = MutableLiveData<List<RoomBg>>()
    var roomUpdateLiveData = MutableLiveData<String>()

    fun getWealthRank(type: String, limit: String, room_id: String) {
        api.getWealthRank(type, limit, room_id)
            .compose(applySchedulers())
            .subscribe({
                // Only the rank list inside the payload is kept; missing data posts null rather
                // than an empty list.
                wealthRankLiveData.value = it.data?.rank
            }, {
                handleThrowable(it)
            })
            .let { disposes.add(it) }
    }

    fun getCharmRank(type: String, limit: String, room_id: String) {
        api.getCharmRank(type, limit, room_id)
            .compose(applySchedulers())
            .subscribe({
                charmRankLiveData.value = it.data?.rank
            }, {
                handleThrowable(it)
            })
            .let { disposes.add(it) }
    }

    /**
     * keyword may be null and is forwarded unchanged to the API alongside the page string.
     */
    fun onlineUser(wy_room_id: String, page: String, keyword: String?) {
        api.onlineUser(wy_room_id, page, keyword)
            .compose(applySchedulers())
            .subscribe({
                onLineLiveData.value = it.data
            }, {
                handleThrowable(it)
            })
            .let { disposes.add(it) }
    }

    /**
     * Success only posts true to onlineUpdateData, the same flag deleteRoomAdmin sets. Observers
     * learn that an admin change succeeded, but not whether it was an add or a removal. setValue
     * notifies on each call, so every success reaches observers even though the value never
     * changes.
     */
    fun createRoomAdmin(wy_room_id: String, uid: String) {
        api.createRoomAdmin(wy_room_id, uid)
            .compose(applySchedulers())
            .subscribe({
                onlineUpdateData.value = true
            }, {
                handleThrowable(it)
            })
            .let { disposes.add(it) }
    }

    fun deleteRoomAdmin(wy_room_id: String, uid: String) {
        api.deleteRoomAdmin(wy_room_id, uid)
            .compose(applySchedulers())
            .subscribe({
                onlineUpdateData.value = true
            }, {
                handleThrowable(it)
            })
            .let { disposes.add(it) }
    }

    fun roomAdminList(wy_room_id: String) {
        api.roomAdminList(wy_room_id)
            .compose(applySchedulers())
            .subscribe({
                adminLiveData.value = it.data
            }, {
                handleThrowable(it)
            })
            .let { disposes.add(it) }
    }

    fun roomBackground() {
        api.roomBackground()
            .compose(applySchedulers())
            .subscribe({
                roomBgLiveData.value = it.data
            }, {
                handleThrowable(it)
            })
            .let {
                disposes.add(it)
            }
    }

    fun roomUpdate(wy_room_id: String, bgi_id: String) {
        api.roomUpdate(wy_room_id, bgi_id)
            .compose(applySchedulers())
            .subscribe({
                // Posts the string payload returned for the update; a failure leaves
                // roomUpdateLiveData unchanged.
                roomUpdateLiveData.value = it.data
            }, {
                handleThrowable(it)
            })
            .let {
                disposes.add(it)
            }
    }

}
