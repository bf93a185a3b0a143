/*
 * Loads the user's profile, recharge options and Alipay or WeChat payment data from MineApi. Each
 * request runs through applySchedulers and writes its payload into its own LiveData; failures go
 * to handleThrowable and leave that LiveData unchanged. Payment outcomes arrive separately over
 * RxBus as PayResult events, which subscribeBalanceChange turns into a message and a success flag.
 */
package com.lorlara.dolphin.viewmodel

import androidx.lifecycle.MutableLiveData
import com.lorlara.common.base.BaseViewModel
import com.lorlara.common.bus.RxBus
import com.lorlara.common.network.ApiFactory
import com.lorlara.common.utils.PayResult
import com.lorlara.dolphin.apis.MineApi
import com.lorlara.dolphin.entity.home.MineInfo
import com.lorlara.dolphin.entity.mine.RechargeOption
import com.lorlara.dolphin.entity.mine.RechargeWeChat

class RechargeViewModel : BaseViewModel() {

    val api = ApiFactory.create(MineApi::class.java)

    val mineInfoLiveData = MutableLiveData<MineInfo>()

    val rechargeLiveData = MutableLiveData<List<RechargeOption>>()

    val weChatLiveData = MutableLiveData<RechargeWeChat>()

    val aliLiveData = MutableLiveData<String>()

    private val payResultLiveData = MutableLiveData<Boolean>()

    fun mineInfo() {
        api.userInfo()
            .compose(applySchedulers())
            .subscribe({
                // Posts only the nested user, or null when the response has no data, so observers
                // must accept null.
                mineInfoLiveData.value = it.data?.user
            }, {
                handleThrowable(it)
            })
            .let { disposes.add(it) }
    }

    fun rechargeOptions() {
        api.rechargeOptions()
            .compose(applySchedulers())
            .subscribe({
                rechargeLiveData.value = it.data
            }, {
                handleThrowable(it)
            })
    }

    fun rechargeAli(id: String) {
        api.rechargeAli(id)
            .compose(applySchedulers())
            .subscribe({
                // The string payload is passed on unchanged, and a response with null data posts
                // null.
                aliLiveData.value = it.data
            }, {
                handleThrowable(it)
            })
    }

    fun rechargeWeChat(id: String) {
        api.rechargeWechat(id)
            .compose(applySchedulers())
            .subscribe({
                weChatLiveData.value = it.data
            }, {
                handleThrowable(it)
            })
    }

    /**
     * Each call adds a new RxBus subscription, ended when this view model is cleared, and returns
     * the same payResultLiveData instance.
     */
    fun subscribeBalanceChange(): MutableLiveData<Boolean> {
        RxBus.toObservable(PayResult::class.java)
            .compose(applySchedulers())
            .subscribe({
                // The description goes to the inherited showMessageLiveData before the success
                // flag is set, so a message observer is notified first; a null event posts null to
                // both.
                showMessageLiveData.value = it?.payDesc
                payResultLiveData.value = it?.paySuccess
            }, {
                handleThrowable(it)
            })
            .let { disposes.add(it) }
        return payResultLiveData
    }


}
