/*
 * Wraps the order endpoints of OrderApi as RxJava requests and publishes each result to a LiveData
 * of its own. Every public method builds its request, applies applySchedulers(), writes the
 * response's data field into its LiveData on success, and passes any error to handleThrowable. The
 * methods share no state besides disposes and can be called in any order.
 */
package com.lorlara.dolphin.viewmodel

import androidx.lifecycle.MutableLiveData
import com.lorlara.common.base.BaseViewModel
import com.lorlara.common.network.ApiFactory
import com.lorlara.dolphin.apis.OrderApi
import com.lorlara.dolphin.entity.mine.DataPage
import com.lorlara.dolphin.entity.mine.OrderDetails
import com.lorlara.dolphin.entity.mine.OrderList
import com.lorlara.dolphin.entity.mine.OrderStatus

class OrderViewModel : BaseViewModel() {

    private val api = ApiFactory.create(OrderApi::class.java)

    var orderListLiveData = MutableLiveData<DataPage<OrderList>>()
    var orderDetailsLiveData = MutableLiveData<OrderDetails?>()
    /**
     * The four OrderStatus LiveData each get only the result of their own action, so an observer
     * knows which action finished from the field that changed.
     */
    var cancelOrderLiveData = MutableLiveData<OrderStatus?>()
    var confirmOrderLiveData = MutableLiveData<OrderStatus?>()
    var confirmCancelOrderLiveData = MutableLiveData<OrderStatus?>()
    var evaluateOrderLiveData = MutableLiveData<OrderStatus?>()

    fun getOrderList(type: Int, status: Int, page: Int = 1, pageSize: Int = 100) {
        // Status 0 is sent as an empty string and any other status as its decimal text, for
        // example 3 becomes "3". The defaults ask for page 1 with 100 items.
        val disposable = api.getOrderList(type, if (status == 0) "" else "$status", page, pageSize)
            .compose(applySchedulers())
            .subscribe({
                // Each successful response replaces the posted page rather than appending to it,
                // so paging callers must merge pages themselves.
                orderListLiveData.value = it.data
            }, {
                // On error the LiveData is left alone and keeps whatever value it held before.
                handleThrowable(it)
            })
        // Every request in this class adds its Disposable to disposes in the same way.
        disposes.add(disposable)
    }

    fun getOrderDetails(order_no: String) {
        val disposable = api.getOrderDetails(order_no).compose(applySchedulers())
            .subscribe({
                orderDetailsLiveData.value = it.data
            }, {
                handleThrowable(it)
            })
        disposes.add(disposable)
    }

    fun cancelOrder(order_no: String) {
        val disposable = api.cancelOrder(order_no).compose(applySchedulers())
            .subscribe({
                cancelOrderLiveData.value = it.data
            }, {
                handleThrowable(it)
            })
        disposes.add(disposable)
    }

    fun confirmOrder(order_no: String) {
        val disposable = api.confirmOrder(order_no).compose(applySchedulers())
            .subscribe({
                confirmOrderLiveData.value = it.data
            }, {
                handleThrowable(it)
            })
        disposes.add(disposable)
    }

    fun confirmCancelOrder(order_no: String) {
        val disposable = api.confirmCancelOrder(order_no).compose(applySchedulers())
            .subscribe({
                confirmCancelOrderLiveData.value = it.data
            }, {
                handleThrowable(it)
            })
        disposes.add(disposable)
    }

    /**
     * The four ratings and the content are passed through unchanged; no range or emptiness check
     * happens here.
     */
    fun evaluateOrder(order_no: String, service: Int, chat: Int, response: Int, comprehensive: Int, content: String) {
        val disposable = api.evaluateOrder(order_no, service, chat, response, comprehensive, content)
            .compose(applySchedulers())
            .subscribe({
                evaluateOrderLiveData.value = it.data
            }, {
                handleThrowable(it)
            })
        disposes.add(disposable)
    }
}
