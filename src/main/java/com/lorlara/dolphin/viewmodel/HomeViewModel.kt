/*
 * Holds the home screen's state as LiveData fields that views observe, and fills each one from a
 * network or chat-room call. Most methods follow the same path: they build a request from one of
 * the three API instances, run it through applySchedulers, post the response data to one LiveData
 * field, and add the subscription to disposes. Failures usually go to handleThrowable. The room
 * list pages through shared state: page and roomList are read and changed only by homeList.
 * getTopLoop polls every five seconds and checks isLoopRunning on each tick.
 */
package com.lorlara.dolphin.viewmodel

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.lifecycle.MutableLiveData
import com.bumptech.glide.Glide
import com.lorlara.common.base.BaseViewModel
import com.lorlara.common.extension.px
import com.lorlara.common.network.ApiFactory
import com.lorlara.common.network.base.BaseResponse
import com.lorlara.common.network.base.Response
import com.lorlara.dolphin.apis.HomeApi
import com.lorlara.dolphin.apis.MineApi
import com.lorlara.dolphin.apis.UserApi
import com.lorlara.dolphin.entity.ListStatusParams
import com.lorlara.dolphin.entity.home.Carousel
import com.lorlara.dolphin.entity.home.FamilyList
import com.lorlara.dolphin.entity.home.FamilyRank
import com.lorlara.dolphin.entity.home.Gift
import com.lorlara.dolphin.entity.home.GiftList
import com.lorlara.dolphin.entity.home.Home
import com.lorlara.dolphin.entity.home.HomeItem
import com.lorlara.dolphin.entity.home.HomeRoom
import com.lorlara.dolphin.entity.home.Navigation
import com.lorlara.dolphin.entity.home.Rank
import com.lorlara.dolphin.entity.home.RankList
import com.lorlara.dolphin.entity.home.TopContent
import com.lorlara.dolphin.entity.room.IsPassword
import com.lorlara.dolphin.entity.service.ServiceGroup
import com.lorlara.nim.NimHelper
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.RequestCallbackWrapper
import com.netease.nimlib.sdk.chatroom.ChatRoomService
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer
import java.util.concurrent.TimeUnit

class HomeViewModel : BaseViewModel() {
    private val api = ApiFactory.create(HomeApi::class.java)
    private val mineApi = ApiFactory.create(MineApi::class.java)
    private val userApi = ApiFactory.create(UserApi::class.java)
    /**
     * Set only by homeList when it restarts; loading more pages leaves it unchanged.
     */
    val recommendLiveData = MutableLiveData<MutableList<HomeRoom>>()
    val navigationLiveData = MutableLiveData<List<Navigation>>()
    val bannerLiveData = MutableLiveData<List<Carousel>>()
    val homeListLiveData = MutableLiveData<Home>()
    val listStatusLiveData = MutableLiveData<ListStatusParams>()
    /**
     * Holds every room loaded so far, across all pages. listStatusLiveData's startPosition and
     * size describe the slice that the last successful call appended.
     */
    val roomList: MutableList<HomeRoom> = mutableListOf()
    val charmListLiveData = MutableLiveData<List<Rank>>()
    val treasureListLiveData = MutableLiveData<List<Rank>>()
    val giftListLiveData = MutableLiveData<List<Gift>>()
    val familyListLiveData = MutableLiveData<List<FamilyRank>>()
    val buyTopLiveData = MutableLiveData<Boolean>()
    val topLiveData = MutableLiveData<TopContent>()
    val danmakuLiveData = MutableLiveData<List<ChatRoomMessage>>()
    val familyStateData = MutableLiveData<Boolean>()
    var isPswLiveData:MutableLiveData<IsPassword> = MutableLiveData<IsPassword>()

    val homeItemListDate = MutableLiveData<List<HomeItem>>()
    val serviceGroupListDate = MutableLiveData<List<ServiceGroup>>()
    /**
     * The next page to request. A restart resets it to 1, and it advances only after a successful
     * response, so a failed load-more asks for the same page again.
     */
    private var page = 1
    /**
     * Read on each getTopLoop tick. While false, each tick emits an empty Response instead of
     * calling getTop.
     */
    var isLoopRunning = true

    /**
     * With restart true, the list starts from page 1 and replaces roomList and the
     * recommendations. Otherwise the next page is appended. Either way the outcome is reported
     * through one reused ListStatusParams.
     */
    fun homeList(tagId: String, restart: Boolean) {
        if (restart) {
            page = 1
        }
        val homeList = api.homeList(tagId, page)
            .compose(applySchedulers())
            .subscribe(Consumer<Response<Home?>> { response ->
                val status = listStatusLiveData.value ?: ListStatusParams()
                status.fetchSuccess = true
                status.type =
                    if (restart) ListStatusParams.TYPE.RESTART else ListStatusParams.TYPE.LOAD_MORE
                // hasMore is true only when this page has more than 10 rooms. For example, 11
                // rooms gives true and 10 rooms gives false.
                status.hasMore = (response.data?.room?.size ?: 0) > 10
                // startPosition is taken before the new rooms are appended. For example, with 20
                // rooms held and 12 returned on load-more, startPosition is 20, size is 12, and
                // roomList ends with 32 rooms.
                status.startPosition = if (restart) 0 else roomList.size
                status.size = response.data?.room?.size ?: 0

                if (restart) {
                    recommendLiveData.value = response.data?.recommend
                    // Clearing before addAll lets a restart replace the list rather than extend
                    // it.
                    roomList.clear()
                }
                response.data?.room?.let {
                    roomList.addAll(it)
                }
                // The status is posted only after roomList has been updated, so an observer that
                // reacts to it reads the new rows.
                listStatusLiveData.value = status
                page++
            }, Consumer { t ->
                handleThrowable(t)
                // Reusing the previous status keeps its old startPosition and size. hasMore is
                // forced to true so the list still offers another attempt.
                val status = listStatusLiveData.value ?: ListStatusParams()
                status.type =
                    if (restart) ListStatusParams.TYPE.RESTART else ListStatusParams.TYPE.LOAD_MORE
                status.fetchSuccess = false
                status.hasMore = true
                listStatusLiveData.value = status
            })

        disposes.add(homeList)
    }

    /**
     * Posts the whole Home response without paging and without touching page or roomList. keyword
     * may be null.
     */
    fun homeList2(tagId: String, keyword: String?=null) {
        val homeList = api.homeList2(tagId,  keyword)
            .compose(applySchedulers())
            .subscribe(Consumer<Response<Home?>> { response ->
                homeListLiveData.value = response.data
            }, Consumer { t ->
                handleThrowable(t)
            })

        disposes.add(homeList)
    }

    fun homeNavigation() {
        val navigation = api.homeNavigation()
            .compose(applySchedulers())
            .subscribe(Consumer<Response<List<Navigation>>> { response ->
                navigationLiveData.value = response.data
            }, Consumer<Throwable> { t ->
                handleThrowable(t)
            })
        disposes.add(navigation)
    }

    fun secondBanner() {
        val banner = api.secondBanner()
            .compose(applySchedulers())
            .subscribe(Consumer<Response<List<Carousel>>> { response ->
                bannerLiveData.value = response.data
            }, Consumer<Throwable> { t ->
                handleThrowable(t)
            })
        disposes.add(banner)
    }

    /**
     * Passes the constant 100 and the type, which may be null, to charmRank. Only the rank list
     * from the response is posted.
     */
    fun charmList(type: String?) {
        val charm = api.charmRank(100, type)
            .compose(applySchedulers())
            .subscribe(Consumer<Response<RankList>> { response ->
                charmListLiveData.value = response.data?.rank
            }, Consumer<Throwable> { t ->
                handleThrowable(t)
            })
        disposes.add(charm)
    }

    fun treasureList(type: String?) {
        val treasure = api.treasureRank(100, type)
            .compose(applySchedulers())
            .subscribe(Consumer<Response<RankList>> { response ->
                treasureListLiveData.value = response.data?.rank
            }, Consumer<Throwable> { t ->
                handleThrowable(t)
            })
        disposes.add(treasure)
    }

    fun giftList() {
        val gift = api.giftRank(100)
            .compose(applySchedulers())
            .subscribe(Consumer<Response<GiftList>> { response ->
                giftListLiveData.value = response.data?.gift
            }, Consumer<Throwable> { t ->
                handleThrowable(t)
            })
        disposes.add(gift)
    }

    /**
     * Same pattern as charmList, but the rank list comes from a FamilyList.
     */
    fun familyList(type: String?) {
        val family = api.familyRank(100, type)
            .compose(applySchedulers())
            .subscribe(Consumer<Response<FamilyList>> { response ->
                familyListLiveData.value = response.data?.rank
            }, Consumer<Throwable> { t ->
                handleThrowable(t)
            })
        disposes.add(family)
    }

    fun buyTop(content: String, price: String) {
        // Note that the API takes price first and content second, the reverse of this method's
        // parameters.
        val buyTop = api.buyTop(price, content)
            .compose(applySchedulers())
            .subscribe(Consumer<BaseResponse> { response ->
                showMessageLiveData.value = response.message
                // The server message is shown first, then buyTopLiveData is set to true so
                // observers can react to the purchase.
                buyTopLiveData.value = true
            }, Consumer<Throwable> { t ->
                handleThrowable(t)
            })
        disposes.add(buyTop)
    }

    fun getTopLoop() {
        // The first tick fires immediately, then one fires every 5 seconds until the subscription
        // is disposed.
        val topLoop = Observable.interval(0, 5, TimeUnit.SECONDS)
            // while the loop is paused an empty response is emitted instead of a request; a failed
            // request is reported and skipped, so the next tick asks again
            .flatMap {
                if (isLoopRunning) {
                    api.getTop("").compose(applySchedulers()).doOnError { e -> handleThrowable(e) }
                        .onErrorResumeNext { Observable.empty<Response<TopContent>>() }
                } else {
                    Observable.just(Response<TopContent>())
                }
            }
            .compose(applySchedulers())
            .subscribe(Consumer {
                // Writing the current value back makes LiveData dispatch it to active observers
                // again on every tick, even though nothing changed.
                danmakuLiveData.value = danmakuLiveData.value
                if (it != null && it.isSuccess) {
                    // Only successful responses are compared, so paused ticks and failures leave
                    // topLiveData as it is.
                    topLiveData.value.let { top ->
                        if (top?.uid != it.data?.uid || top?.add_time != it.data?.add_time) {
                            topLiveData.value = it.data
                        }
                    }
                }
            }, Consumer<Throwable> {
                handleThrowable(it)
            })
        disposes.add(topLoop)
    }

    /**
     * Enters the chat room, then pulls up to 20 messages older than the current time. On success
     * the list replaces danmakuLiveData. Errors are only printed.
     */
    fun history(roomId: String) {
        val history = Observable.create<MutableList<ChatRoomMessage>?> {
            val messageService = NIMClient.getService(ChatRoomService::class.java)
            messageService.enterChatRoom(EnterChatRoomData(roomId))
            messageService.pullMessageHistoryEx(
                roomId,
                System.currentTimeMillis(),
                20,
                QueryDirectionEnum.QUERY_OLD
            ).setCallback(object : RequestCallbackWrapper<MutableList<ChatRoomMessage>?>() {
                override fun onResult(
                    code: Int,
                    result: MutableList<ChatRoomMessage>?,
                    exception: Throwable?
                ) {
                    // An empty or missing history is treated as an error, so danmakuLiveData keeps
                    // its previous messages instead of being cleared.
                    if (code == 200 && !result.isNullOrEmpty()) {
                        it.onNext(result)
                        it.onComplete()
                    } else {
                        it.onError(IllegalStateException())
                    }
                }
            })
        }.compose(applySchedulers())
            .subscribe(Consumer {
                danmakuLiveData.value = it
            }, Consumer {
                it.printStackTrace()
            })
    }

    /**
     * The Observable only enters the room and never emits or completes, so the success consumer is
     * never called.
     */
    fun joinOfficialRoom(roomId:String){
        val joinRoom = Observable.create<MutableList<ChatRoomMessage>?> {
            val roomService = NIMClient.getService(ChatRoomService::class.java)
            roomService.enterChatRoom(EnterChatRoomData(roomId))
        }
            .compose(applySchedulers())
            .subscribe(Consumer {
            }, Consumer {
                it.printStackTrace()
            })
    }

    fun getFamilyJoin(family_id: String) {
        val join = mineApi.getFamilyJoin(family_id)
            .compose(applySchedulers())
            .subscribe(Consumer<BaseResponse> { response ->
                familyStateData.value = response.isSuccess
            }, Consumer<Throwable> { t ->
                handleThrowable(t)
            })
        disposes.add(join)
    }

    /**
     * Looks up the user's info, then loads the avatar as a circle-cropped drawable 36.px square.
     * The Glide get() call blocks inside map, so it runs on whatever thread applySchedulers
     * subscribes on. onComplete is called only when a drawable is produced.
     */
    fun getImageBitmap(context: Context, sessionId: String, onComplete: (Drawable) -> Unit) {
        val bitmap = NimHelper.getUserInfo(sessionId)
            .map {
                Glide.with(context)
                    .asDrawable()
                    .load(it.avatar)
                    .circleCrop()
                    .submit(36.px, 36.px)
                    .get()
            }
            .compose(applySchedulers())
            .subscribe(Consumer {
                if (it != null) {
                    onComplete.invoke(it)
                }
            }, Consumer {
                it.printStackTrace()
            })
    }

    /**
     * The response is stamped with the room id that was asked about, so observers can match the
     * result to its room. If data is null, nothing is stamped and null is posted.
     */
    fun isPassword(wy_room_id:String){
        val pswData = userApi.isPassword(wy_room_id)
            .compose(applySchedulers())
            .subscribe(Consumer<Response<IsPassword>> { response ->
                response.data?.wy_room_id = wy_room_id
                isPswLiveData.value = response.data
            }, Consumer<Throwable> { t ->
                handleThrowable(t)
            })
        disposes.add(pswData)
    }

/**
 * Posts the HomeItem list from the response to homeItemListDate. Errors go to handleThrowable.
 */
fun getHomeItem(){
    val homeItem = api.getHomeItem().compose(applySchedulers()).subscribe(object :
        Consumer<Response<List<HomeItem>>> {
        override fun accept(t: Response<List<HomeItem>>) {
            homeItemListDate.value = t.data
        }
    }, object : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            handleThrowable(t)
        }

    })
    disposes.add(homeItem)

}


    /**
     * Posts the ServiceGroup list from the response to serviceGroupListDate. Errors go to
     * handleThrowable.
     */
    fun getHomeGoods(){
        val homeItem = api.getHomeGoods().compose(applySchedulers()).subscribe(object :
            Consumer<Response<List<ServiceGroup>>> {
            override fun accept(t: Response<List<ServiceGroup>>) {
                serviceGroupListDate.value = t.data
            }
        }, object : Consumer<Throwable> {
            override fun accept(t: Throwable) {
                handleThrowable(t)
            }

        })
        disposes.add(homeItem)

    }
}
