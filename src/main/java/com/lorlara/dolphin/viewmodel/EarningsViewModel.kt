/*
 * Fetches earnings, gift, clan income, withdrawal and account-binding data through EarningsApi and
 * publishes each result to its own LiveData for the UI to observe. Each method builds its request
 * parameters and passes the call through applySchedulers. On success it writes the response data
 * to a LiveData, and any error goes to handleThrowable. Every subscription is added to the
 * inherited disposes. The paged lists share one page counter: a refresh resets it to 0, and each
 * successful response advances it by one. Both binding flows report success through resultLiveData
 * with a short tag naming the bound account.
 */
package com.lorlara.dolphin.viewmodel

import androidx.lifecycle.MutableLiveData

import com.blankj.utilcode.util.TimeUtils
import com.lorlara.common.base.BaseViewModel
import com.lorlara.common.bus.RxBus
import com.lorlara.common.network.ApiFactory
import com.lorlara.common.utils.ThirdLoginEvent
import com.lorlara.dolphin.apis.EarningsApi
import com.lorlara.dolphin.entity.home.GiftTop
import com.lorlara.dolphin.entity.mine.earnings.AliInfo
import com.lorlara.dolphin.entity.mine.earnings.ClanDetail
import com.lorlara.dolphin.entity.mine.earnings.ClanRecord
import com.lorlara.dolphin.entity.mine.earnings.EarningRecord
import com.lorlara.dolphin.entity.mine.earnings.EarningResult
import com.lorlara.dolphin.entity.mine.earnings.Withdraw
import com.lorlara.dolphin.entity.mine.earnings.WithdrawRecord
import io.reactivex.rxjava3.schedulers.Schedulers

class EarningsViewModel : BaseViewModel() {

    /**
     * One request interface, created with the view model and used by every method below.
     */
    private val api = ApiFactory.create(EarningsApi::class.java)

    val earningLiveData = MutableLiveData<EarningResult>()

    fun getEarnings() {
        val disposable = api.getEarnings().compose(applySchedulers()).subscribe({
            earningLiveData.value = it.data
        }, this::handleThrowable)
        disposes.add(disposable)
    }

    /**
     * Shared by the four paged loaders: incomeRecord, userGiftRecord, getFamilyIncome and
     * withdrawalRecord. Only refresh = true resets it, and it advances only in a success callback,
     * so a failed request asks for the same page on the next call.
     */
    var page = 0
    val recordLiveData = MutableLiveData<List<EarningRecord>>()

    fun incomeRecord(refresh: Boolean) {
        if (refresh)
            page = 0
        val params = hashMapOf(
            "page" to page
        )
        val disposable = api.incomeRecord(params)
            .compose(applySchedulers())
            .subscribe({
                recordLiveData.value = it.data
                // Example: a refresh sends page 0 and moves the counter to 1, so the next
                // load-more call asks for page 1.
                page++
            }, this::handleThrowable)
        disposes.add(disposable)
    }

    val giftLiveData = MutableLiveData<List<GiftTop>>()

    fun userGiftRecord(refresh: Boolean, type: Int) {
        if (refresh)
            page = 0
        val params = hashMapOf(
            "page" to page.toString()
        )
        // Type 0 asks for received gifts and any other value asks for sent ones; in this request
        // the page travels as a string.
        params["type"] = if (type == 0) "receive" else "send"
        val disposable = api.userGiftRecord(params)
            .compose(applySchedulers())
            .subscribe({
                giftLiveData.value = it.data
                page++
            }, this::handleThrowable)
        disposes.add(disposable)
    }

    val clanLiveData = MutableLiveData<List<ClanRecord>>()

    fun getFamilyIncome(refresh: Boolean, pageDate: String) {
        if (refresh)
            page = 0
        // A refresh always asks for today's date in yyyy-MM-dd form and ignores pageDate; later
        // loads send the caller's pageDate.
        val params = hashMapOf(
            "date" to if (refresh)
                TimeUtils.millis2String(System.currentTimeMillis(), "yyyy-MM-dd")
            else
                pageDate
        )
        val disposable = api.getFamilyIncome(params)
            .compose(applySchedulers())
            .subscribe({
                // Only the record list of the response is published; if data is null, the LiveData
                // is set to null.
                clanLiveData.value = it.data?.record
                page++
            }, this::handleThrowable)
        disposes.add(disposable)
    }

    val clanDetailLiveData = MutableLiveData<List<ClanDetail>>()

    fun getFamilyIncomeDetail(date: String) {
        val params = hashMapOf("date" to date)
        val disposable = api.getFamilyIncomeDetail(params)
            .compose(applySchedulers())
            .subscribe({
                // Only the list inside the response for the given day is published.
                clanDetailLiveData.value = it.data?.list
            }, this::handleThrowable)
        disposes.add(disposable)
    }

    val withdrawLiveData = MutableLiveData<Withdraw>()

    fun withdrawIndex() {
        val disposable = api.withdrawIndex().compose(applySchedulers())
            .subscribe({
                withdrawLiveData.value = it.data
            }, this::handleThrowable)
        disposes.add(disposable)
    }

    /**
     * Writes to the same withdrawLiveData as withdrawIndex, so an observer cannot tell which call
     * produced the value.
     */
    fun allWithdrawal() {
        val disposable = api.allWithdrawal().compose(applySchedulers())
            .subscribe({
                withdrawLiveData.value = it.data
            }, this::handleThrowable)
        disposes.add(disposable)
    }

    val withdrawRecordLiveData = MutableLiveData<List<WithdrawRecord>>()
    fun withdrawalRecord(refresh: Boolean, type: Int) {
        if (refresh)
            page = 0
        // The caller's type is sent unchanged as the status filter.
        val params = mapOf(
            "status" to type,
            "page" to page
        )
        val disposable = api.withdrawalRecord(params).compose(applySchedulers())
            .subscribe({
                withdrawRecordLiveData.value = it.data
                page++
            }, this::handleThrowable)
        disposes.add(disposable)
    }

    /**
     * Holds "ali" after bindAli succeeds and "wx" after the WeChat binding in subscribeThirdLogin
     * succeeds.
     */
    val resultLiveData = MutableLiveData<String>()

    fun getInfoStr() {
        val disposable = api.getInfoStr().compose(applySchedulers())
            .subscribe({
                // The account info goes to aliLiveData, not resultLiveData.
                aliLiveData.value = it.data
            }, this::handleThrowable)
        disposes.add(disposable)
    }

    fun bindAli(result: String) {
        // The caller's result string is sent as is.
        val params = mapOf(
            "result" to result
        )
        val disposable = api.bindAli(params).compose(applySchedulers())
            .subscribe({
                resultLiveData.value = "ali"
            }, this::handleThrowable)
        disposes.add(disposable)
    }

    val aliLiveData = MutableLiveData<AliInfo>()

    fun subscribeThirdLogin() {
        // Any error, including a failed login, ends this RxJava subscription, so later login
        // events go unhandled until this method is called again.
        // The event is posted on the main thread, so the binding request is moved off it.
        val disposable = RxBus.toObservable(ThirdLoginEvent::class.java)
            .observeOn(Schedulers.io())
            .flatMap {
                // A null event, or one whose success is not true, goes to the error branch.
                if (it?.success == true) {
                    val params = mapOf(
                        "code" to it.code
                    )
                    // The login code from the event is sent in the binding request, and that
                    // request's response replaces the event in the stream.
                    api.bindWechat(params)
                } else {
                    // a failed third-party login is passed on as an error
                    throw NullPointerException()
                }
            }
            .compose(applySchedulers())
            .subscribe({
                resultLiveData.value = "wx"
            }, this::handleThrowable)
        disposes.add(disposable)
    }
}
