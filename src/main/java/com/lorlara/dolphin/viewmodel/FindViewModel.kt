/*
 * ViewModel for a moments feed and its comments. It loads paged moment lists (the user's own, new,
 * hot and friend), likes, deletes and publishes moments, pages, likes, adds and deletes comments,
 * uploads images and loads province data for a picker. Every request sends a map of string
 * parameters, passes through applySchedulers, posts its result to one LiveData, sends errors to
 * handleThrowable and registers its subscription in disposes. One page counter is shared by all
 * list loaders and by getComment, so calls should be refreshed before switching between lists.
 */
package com.lorlara.dolphin.viewmodel

import androidx.lifecycle.MutableLiveData
import com.lorlara.common.base.BaseViewModel
import com.lorlara.common.bus.DynamicEvent
import com.lorlara.common.bus.RxBus
import com.lorlara.common.network.ApiFactory
import com.lorlara.common.utils.ProvinceEntity
import com.lorlara.common.utils.ProvinceListUtil
import com.lorlara.common.utils.ProvinceUIData
import com.lorlara.dolphin.apis.FindApi
import com.lorlara.dolphin.entity.find.Comment
import com.lorlara.dolphin.entity.find.DynamicInfo
import com.lorlara.dolphin.entity.find.ExtMenu
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.schedulers.Schedulers
import razerdp.basepopup.BasePopupSDK

class FindViewModel : BaseViewModel() {
    private val api = ApiFactory.create(FindApi::class.java)
    val listChangeLiveData = MutableLiveData<DynamicEvent>()
    val listLiveData = MutableLiveData<MutableList<DynamicInfo>>()
    /**
     * Shared by getMyMoment, getNew, getHot, getFriend and getComment. Each sends the counter as
     * "start" and raises it by one after a non-null result, so mixing those calls without a
     * refresh carries one list's position into another.
     */
    var page = 0
    val likeLiveData = MutableLiveData<Int>()
    val deleteLiveData = MutableLiveData<Int>()
    val imagesLiveData = MutableLiveData<List<String>>()
    val publishLiveData = MutableLiveData<Any>()
    val commentLiveData = MutableLiveData<List<Comment>>()
    val commentLikeLiveData = MutableLiveData<Int>()
    val commentAddLiveData = MutableLiveData<Any>()
    val commentDeleteLiveData = MutableLiveData<Int>()
    /**
     * Holds the current filter; getNew, getHot and getFriend take an ExtMenu argument rather than
     * reading this.
     */
    var extMenuLiveData = MutableLiveData<ExtMenu>()

    /**
     * Forwards every DynamicEvent posted on RxBus to listChangeLiveData. Each call adds another
     * subscription that lasts until disposes is cleared, so calling it twice delivers each event
     * twice.
     */
    fun listChangeSubscribe(){

        val data = RxBus.toObservable(DynamicEvent::class.java)
            .compose(applySchedulers())
            .subscribe({
                listChangeLiveData.value = it
            },{
                handleThrowable(it)
            })

        disposes.add(data)
    }

    fun setExtMenu(extMenu: ExtMenu){
        extMenuLiveData.value = extMenu
    }

    /**
     * When user_id is null or empty, the request carries only paging, e.g. a refresh sends start=0
     * and limit=10.
     */
    fun getMyMoment(isRefresh:Boolean,user_id:String? = null){
        if (isRefresh){
            page = 0
        }

        val params = hashMapOf("start" to page.toString(), "limit" to 10.toString())

        if (!user_id.isNullOrEmpty()){
            params["user_id"] = user_id
        }

        val data = api.getMyMoment(params)
            .compose(applySchedulers())
            .subscribe({
                // If data or MomentList is null, neither the LiveData nor page changes, so the
                // next call asks for the same start again.
                it.data?.MomentList?.let { momentList ->
                    listLiveData.value = momentList
                    // Example: a refresh sends start=0, and after success page becomes 1, so the
                    // next non-refresh call sends start=1.
                    page++
                }
            },{
                handleThrowable(it)
            })

        disposes.add(data)

    }

    /**
     * Adds only the filter fields that are non-empty. An ExtMenu with just sex set sends start,
     * limit and sex, and omits age_start, age_end, province and city.
     */
    fun getNew(isRefresh: Boolean,extMenu: ExtMenu){

        if (isRefresh){
            page = 0
        }

        val params = hashMapOf("start" to page.toString(), "limit" to 10.toString())

        if (extMenu.age_start.isNotEmpty()){
            params["age_start"] = extMenu.age_start
        }

        if (extMenu.age_end.isNotEmpty()){
            params["age_end"] = extMenu.age_end
        }

        if (extMenu.sex.isNotEmpty()){
            params["sex"] = extMenu.sex
        }

        if (extMenu.province.isNotEmpty()){
            params["province"] = extMenu.province
        }

        if (extMenu.city.isNotEmpty()){
            params["city"] = extMenu.city
        }
        // listLiveData receives only the latest page, not a merged list, so appending is left to
        // the observer.
        val data = api.getNew(params)
            .compose(applySchedulers())
            .subscribe({
                it.data?.MomentList?.let { momentList ->
                    listLiveData.value = momentList
                    page++
                }
            },{
                handleThrowable(it)
            })

        disposes.add(data)
    }

    /**
     * Builds parameters the same way as getNew but calls the hot endpoint; it uses and advances
     * the same page counter.
     */
    fun getHot(isRefresh: Boolean,extMenu: ExtMenu){
        if (isRefresh){
            page = 0
        }

        val params = hashMapOf("start" to page.toString(), "limit" to 10.toString())

        if (extMenu.age_start.isNotEmpty()){
            params["age_start"] = extMenu.age_start
        }

        if (extMenu.age_end.isNotEmpty()){
            params["age_end"] = extMenu.age_end
        }

        if (extMenu.sex.isNotEmpty()){
            params["sex"] = extMenu.sex
        }

        if (extMenu.province.isNotEmpty()){
            params["province"] = extMenu.province
        }

        if (extMenu.city.isNotEmpty()){
            params["city"] = extMenu.city
        }

        val data = api.getHot(params)
            .compose(applySchedulers())
            .subscribe({
                it.data?.MomentList?.let { momentList ->
                    listLiveData.value = momentList
                    page++
                }
            },{
                handleThrowable(it)
            })

        disposes.add(data)
    }

    /**
     * Same filter and paging rules as getNew and getHot, sent to the friend endpoint.
     */
    fun getFriend(isRefresh: Boolean,extMenu: ExtMenu){
        if (isRefresh){
            page = 0
        }

        val params = hashMapOf("start" to page.toString(), "limit" to 10.toString())

        if (extMenu.age_start.isNotEmpty()){
            params["age_start"] = extMenu.age_start
        }

        if (extMenu.age_end.isNotEmpty()){
            params["age_end"] = extMenu.age_end
        }

        if (extMenu.sex.isNotEmpty()){
            params["sex"] = extMenu.sex
        }

        if (extMenu.province.isNotEmpty()){
            params["province"] = extMenu.province
        }

        if (extMenu.city.isNotEmpty()){
            params["city"] = extMenu.city
        }

        val data = api.getFriend(params)
            .compose(applySchedulers())
            .subscribe({
                it.data?.MomentList?.let { momentList ->
                    listLiveData.value = momentList
                    page++
                }
            },{
                handleThrowable(it)
            })

        disposes.add(data)
    }

    /**
     * Posts the caller's position on any successful response, whatever the body holds, so the
     * observer can remove that row.
     */
    fun delMoment(moment_id:String,position:Int){
        val params = hashMapOf("moment_id" to moment_id)

        val data = api.delMoment(params)
            .compose(applySchedulers())
            .subscribe ({
                deleteLiveData.value = position
            }, {
                handleThrowable(it)
            })

        disposes.add(data)

    }

    /**
     * Unlike delMoment, this posts the position only when the response data is non-null.
     */
    fun like(moment_id:String,position: Int){
        val params = hashMapOf("moment_id" to moment_id)

        val data = api.like(params)
            .compose(applySchedulers())
            .subscribe({
                if (it.data != null){
                    likeLiveData.value = position
                }
            },{
                handleThrowable(it)
            })

        disposes.add(data)
    }

    /**
     * Images go to the API call as a separate argument, next to the content and address map.
     */
    fun publish(content:String, images: List<String>,address:String){
        val params = hashMapOf("content" to content,"address" to address)

        val data = api.publish(params,images)
            .compose(applySchedulers())
            .subscribe({
                publishLiveData.value = it.data
            },{
                handleThrowable(it)
            })

        disposes.add(data)
    }

    /**
     * Reuses the shared page counter, so opening comments without isRefresh=true continues from
     * whatever page a moment list left it at.
     */
    fun getComment(moment_id:String,isRefresh:Boolean){
        if (isRefresh){
            page = 0
        }

        val params = hashMapOf("moment_id" to moment_id,"start" to page.toString(), "limit" to 10.toString())
        val data = api.getComment(params)
            .compose(applySchedulers())
            .subscribe({
                // A null comment list leaves page unchanged, as in the moment loaders.
                it.data?.comment?.let { commentInfo ->
                    commentLiveData.value = commentInfo
                    page++
                }
            },{
                handleThrowable(it)
            })

        disposes.add(data)

    }

    /**
     * Posts the position only when data is non-null, matching like().
     */
    fun likeComment(comment_id:String,position: Int){
        val params = hashMapOf("comment_id" to comment_id)

        val data = api.likeComment(params)
            .compose(applySchedulers())
            .subscribe({
                if (it.data != null){
                    commentLikeLiveData.value = position
                }
            },{
                handleThrowable(it)
            })

        disposes.add(data)
    }

    /**
     * Posts the response data, which may be null, on every success.
     */
    fun comment(moment_id:String,comment:String){
        val params = hashMapOf("moment_id" to moment_id,"comment" to comment)

        val data = api.comment(params)
            .compose(applySchedulers())
            .subscribe({
                commentAddLiveData.value = it.data
            },{
                handleThrowable(it)
            })

        disposes.add(data)

    }

    /**
     * Posts the position on any successful response, like delMoment.
     */
    fun delComment(comment_id: String,position: Int){
        val params = hashMapOf("comment_id" to comment_id)
        val data = api.delComment(params)
            .compose(applySchedulers())
            .subscribe({
                commentDeleteLiveData.value = position
            },{
                handleThrowable(it)
            })

        disposes.add(data)
    }

    /**
     * Posts the data list from uploadImages to imagesLiveData for the caller to use, e.g. when
     * publishing.
     */
    fun uploadPictures(images: List<String>){
        val data = uploadImages(images)
            .compose(applySchedulers())
            .subscribe({
                imagesLiveData.value = it.data
            },{
                handleThrowable(it)
            })
        disposes.add(data)
    }

    // Reads the province list from assets on an IO thread, then builds the picker data on the main thread
    fun getProvinceFromAssets() {
        // Emits one list and does not signal completion. Reading the asset runs on the IO
        // scheduler set below.
        val data = Observable.create(ObservableOnSubscribe<List<ProvinceEntity>> {
            val list = ProvinceListUtil.getProvinceList(BasePopupSDK.getApplication())
            it.onNext(list)
        })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                provinceList = result
                // The non-null assertion holds because provinceList was assigned a non-null result
                // on the line above.
                provinceUIData = ProvinceListUtil.getProvinceUIList(provinceList!!)
            },{
                // Errors here are only printed, not sent to handleThrowable, so observers of other
                // LiveData see nothing.
                it.printStackTrace()
            })
        disposes.add(data)
    }

    /**
     * Stays null until getProvinceFromAssets succeeds. Only this class can assign it.
     */
    var provinceList: List<ProvinceEntity>? = null
        private set
    /**
     * Also null until the asset load finishes, but unlike provinceList it can be set from outside.
     */
    var provinceUIData: ProvinceUIData? = null
}
