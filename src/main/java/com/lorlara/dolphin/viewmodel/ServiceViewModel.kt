/*
 * Fetches user, service-goods and order data through ServiceApi and UserApi, one request per
 * method. Each method subscribes through applySchedulers, posts the response's data field to its
 * own LiveData and adds the subscription to disposes. A failure goes to handleThrowable and leaves
 * that LiveData unchanged. The methods share no state besides these fields, so they can be called
 * in any order, and a later call overwrites the value an earlier one posted.
 */
package com.lorlara.dolphin.viewmodel

import androidx.lifecycle.MutableLiveData

import com.lorlara.common.base.BaseViewModel
import com.lorlara.common.network.ApiFactory
import com.lorlara.dolphin.apis.ServiceApi
import com.lorlara.dolphin.apis.UserApi
import com.lorlara.dolphin.entity.mine.AccompanyGrade
import com.lorlara.dolphin.entity.mine.DataPage
import com.lorlara.dolphin.entity.mine.UserInfo
import com.lorlara.dolphin.entity.service.ServiceDetails
import com.lorlara.dolphin.entity.service.ServiceGroup
import com.lorlara.dolphin.entity.service.ServiceList
import com.lorlara.dolphin.entity.service.ServiceOrder
import com.lorlara.dolphin.entity.service.ServicePay

class ServiceViewModel : BaseViewModel() {


    private val api = ApiFactory.create(ServiceApi::class.java)
    private val userApi = ApiFactory.create(UserApi::class.java)

    /**
     * The nullable type lets a reply without data clear the previously posted user.
     */
    var userInfoLiveData = MutableLiveData<UserInfo?>()

    val serviceGroupListDate = MutableLiveData<List<ServiceGroup>>()

    var serviceListPageLiveData = MutableLiveData<DataPage<ServiceList>>()

    var serviceDetailsPageLiveData = MutableLiveData<ServiceDetails>()


    var serviceOrderPageLiveData = MutableLiveData<ServiceOrder>()

    var servicePayPageLiveData = MutableLiveData<ServicePay>()

    var accompanyGradeLiveData = MutableLiveData<List<AccompanyGrade>>()

    fun getUserInfo() {
        val disposable = userApi.getUserInfo()
            .compose(applySchedulers())
            .subscribe({
                userInfoLiveData.value = it.data
            }) {
                handleThrowable(it)
            }
        disposes.add(disposable)
    }

    fun getHomeGoods() {
        val disposable = api.getHomeGoods()
            .compose(applySchedulers())
            .subscribe({
                serviceGroupListDate.value = it.data
            }) {
                handleThrowable(it)
            }
        disposes.add(disposable)
    }

    /**
     * Defaults ask for page 1 with up to 100 entries. Zero values for order, sex and specs are
     * sent as they are. Every call replaces serviceListPageLiveData.
     */
    fun getUserAccompanyList(
        goodsId: Int,
        order: Int = 0,
        sex: Int = 0,
        specs: Int = 0,
        page: Int = 1,
        pageSize: Int = 100
    ) {
        // Passes every filter straight to ServiceApi; no value is checked or clamped here.
        val disposable = api.getUserAccompanyList(goodsId, order, sex, specs, page, pageSize)
            .compose(applySchedulers())
            .subscribe({
                serviceListPageLiveData.value = it.data
            }) {
                handleThrowable(it)
            }
        disposes.add(disposable)
    }

    /**
     * Same defaults as getUserAccompanyList, page 1 and up to 100 entries; the result replaces
     * serviceDetailsPageLiveData.
     */
    fun getUserAccompany(accompanyId: Int, page: Int = 1, pageSize: Int = 100) {
        val disposable = api.getUserAccompany(accompanyId, page, pageSize)
            .compose(applySchedulers())
            .subscribe({
                serviceDetailsPageLiveData.value = it.data
            }) {
                handleThrowable(it)
            }
        disposes.add(disposable)
    }

    /**
     * Creates an order for the given accompany id; serviceTime, number and remark are passed
     * through unchanged, and the created ServiceOrder goes to serviceOrderPageLiveData.
     */
    fun unifyOrder(accompanyId: Int, serviceTime: Long, number: Int, remark: String) {
        val disposable = api.unifyOrder(accompanyId, serviceTime, number, remark)
            .compose(applySchedulers())
            .subscribe({
                serviceOrderPageLiveData.value = it.data
            }) {
                handleThrowable(it)
            }
        disposes.add(disposable)
    }

    /**
     * Pays by order number with the chosen pay_type; the returned ServicePay lands in
     * servicePayPageLiveData for observers.
     */
    fun payOrder(order_no: String, pay_type: Int) {
        val disposable = api.payOrder(order_no, pay_type)
            .compose(applySchedulers())
            .subscribe({
                servicePayPageLiveData.value = it.data
            }) {
                handleThrowable(it)
            }
        disposes.add(disposable)
    }

    /**
     * Loads the specs for one goods id into accompanyGradeLiveData as a list of AccompanyGrade
     * entries.
     */
    fun getGoodsSpecs(goodsId: Int) {
        val disposable = api.getGoodsSpecs(goodsId)
            .compose(applySchedulers())
            .subscribe({
                accompanyGradeLiveData.value = it.data
            }) {
                handleThrowable(it)
            }
        disposes.add(disposable)
    }
}
