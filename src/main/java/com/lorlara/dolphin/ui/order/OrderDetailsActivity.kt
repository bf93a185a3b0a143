/*
 * Shows one order's details, loaded by the order number in the OrderList passed through the
 * launching Intent. initData asks OrderViewModel for the details, and the orderDetails observer
 * hands each non-null result to fillData. fillData fills the views and uses the order status to
 * choose which action buttons are visible. Confirm, cancel and exit go through the view model.
 * When any of their LiveData emits, initData runs again, so the screen re-renders for the new
 * status.
 */
package com.lorlara.dolphin.ui.order

import android.content.Context
import android.content.Intent
import androidx.activity.viewModels
import androidx.core.view.isGone
import androidx.core.view.isVisible
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.common.extension.singleTop
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.mine.OrderDetails
import com.lorlara.dolphin.entity.mine.OrderList
import com.lorlara.dolphin.ui.message.ChatActivity
import com.lorlara.dolphin.ui.service.ServiceOrderActivity
import com.lorlara.dolphin.viewmodel.OrderViewModel
import kotlinx.android.synthetic.main.activity_order_details.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class OrderDetailsActivity: ViewModelActivity<OrderViewModel>(R.layout.activity_order_details) {

    companion object{

        /**
         * Intent key for the Serializable OrderList, read both in initData and by the assess
         * button.
         */
        private const val ORDER_LIST = "ORDER_LIST"

        fun open(context: Context, orderList: OrderList){
            context.startActivity(Intent(context, OrderDetailsActivity::class.java).singleTop().apply {
                putExtra(ORDER_LIST, orderList)
            })
        }
    }

    /**
     * Renders times as month-day hour:minute in the device locale, for example 03-15 14:30.
     */
    private val datePatten = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())

    override val viewModel: Lazy<OrderViewModel> = viewModels()

    override fun initData() {
        // A missing extra, or one of another type, makes the safe cast yield null, so no request
        // is made and the views keep their layout defaults.
        val orderList = intent?.getSerializableExtra(ORDER_LIST) as? OrderList
        orderList?.let {
            viewModel.value.getOrderDetails(it.order_no)
        }
    }

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.orderDetailsLiveData.observe(this) {
            // Null results are skipped, so the last rendered order stays on screen.
            if (it == null) return@observe
            fillData(it)
        }

        // The three action observers ignore the emitted value and only re-request the details, so
        // button visibility follows the updated status.
        viewModel.value.confirmOrderLiveData.observe(this) {
            initData()
        }

        viewModel.value.cancelOrderLiveData.observe(this) {
            initData()
        }

        viewModel.value.confirmCancelOrderLiveData.observe(this) {
            initData()
        }
    }

    private fun fillData(orderDetails: OrderDetails) {
        ivOrderDetailsPic.loadCircleImage(orderDetails.to_user.avatar)
        tvOrderDetailsName.text = orderDetails.to_user.nickname
        tvOrderDetailsNo.text = orderDetails.order_no
        tvOrderDetailsGoods.text = orderDetails.goods
        // service_time is multiplied by 1000, so it is read as seconds and turned into the
        // milliseconds Date expects; a value of 60 becomes 60000 ms.
        tvOrderDetailsTime.text = datePatten.format(Date(orderDetails.service_time * 1000))
        tvOrderDetailsRemarks.text = orderDetails.remark
        // The amount is converted to Double and then truncated toward zero, so 12.8 shows as 12.
        tvOrderDetailsAmount.text = "${orderDetails.amount.toDouble().toInt()}钻/${orderDetails.profits}"
        tvOrderDetailsCount.text = "数量：${orderDetails.number}    小计："
        tvOrderDetailsPrice.text = "${orderDetails.price.toDouble().toInt()}钻"
        tvOrderDetailsSend.setOnClickListener {
            ChatActivity.talkTo(this, orderDetails.to_user.user_id.toString())
        }

        // Every branch sets all six buttons, so buttons shown for an earlier status do not stay
        // visible after a refresh.
        when(orderDetails.status) {
            -2 -> {
                // Statuses -2 and 3 are handled the same way: only the Come button is shown.
                tvOrderDetailsCome.isVisible = true
                tvOrderDetailsConfirm.isGone = true
                tvOrderDetailsCancel.isGone = true
                tvOrderDetailsAssess.isGone = true
                tvOrderDetailsPay.isGone = true
                tvOrderDetailsExit.isGone = true
            }

            1 -> {
                // Status 1 offers confirm and cancel.
                tvOrderDetailsConfirm.isVisible = true
                tvOrderDetailsCancel.isVisible = true
                tvOrderDetailsAssess.isGone = true
                tvOrderDetailsCome.isGone = true
                tvOrderDetailsPay.isGone = true
                tvOrderDetailsExit.isGone = true
            }

            2 -> {
                // Status 2 offers both assess and Come.
                tvOrderDetailsAssess.isVisible = true
                tvOrderDetailsCome.isVisible = true
                tvOrderDetailsConfirm.isGone = true
                tvOrderDetailsCancel.isGone = true
                tvOrderDetailsPay.isGone = true
                tvOrderDetailsExit.isGone = true
            }

            3 -> {
                tvOrderDetailsCome.isVisible = true
                tvOrderDetailsConfirm.isGone = true
                tvOrderDetailsCancel.isGone = true
                tvOrderDetailsAssess.isGone = true
                tvOrderDetailsPay.isGone = true
                tvOrderDetailsExit.isGone = true
            }

            -1 -> {
                // For status -1, cancel and exit appear only when order_type is 2; any other type
                // leaves no action buttons.
                tvOrderDetailsConfirm.isGone = true
                tvOrderDetailsCancel.isVisible = orderDetails.order_type == 2
                tvOrderDetailsAssess.isGone = true
                tvOrderDetailsCome.isGone = true
                tvOrderDetailsPay.isGone = true
                tvOrderDetailsExit.isVisible = orderDetails.order_type == 2
            }

            else -> {
                // Every status not matched above, such as 0, offers pay and cancel.
                tvOrderDetailsPay.isVisible = true
                tvOrderDetailsCancel.isVisible = true
                tvOrderDetailsConfirm.isGone = true
                tvOrderDetailsAssess.isGone = true
                tvOrderDetailsCome.isGone = true
                tvOrderDetailsExit.isGone = true
            }
        }

        // The listeners are set again on each fill, so they capture the order_no of the most
        // recently loaded details.
        tvOrderDetailsConfirm.setOnClickListener {
            viewModel.value.confirmOrder(orderDetails.order_no)
        }

        tvOrderDetailsCancel.setOnClickListener {
            viewModel.value.cancelOrder(orderDetails.order_no)
        }

        tvOrderDetailsExit.setOnClickListener {
            viewModel.value.confirmCancelOrder(orderDetails.order_no)
        }

        tvOrderDetailsAssess.setOnClickListener {
            // Assess reuses the OrderList from the launching Intent rather than the loaded
            // details.
            val orderList = intent?.getSerializableExtra(ORDER_LIST) as? OrderList
            orderList?.let {
                OrderEvaluateActivity.open(this, it)
            }
        }

        tvOrderDetailsCome.setOnClickListener {
            // Come and Pay open ServiceOrderActivity with identical OrderConfirm data, keyed by
            // accompany_id rather than order_no.
            ServiceOrderActivity.open(
                this,
                ServiceOrderActivity.OrderConfirm(
                    orderId = orderDetails.accompany_id,
                    nickname = orderDetails.to_user.nickname,
                    amount = orderDetails.amount,
                    profit = orderDetails.profits,
                    goods = orderDetails.goods,
                    avatar = orderDetails.to_user.avatar
                )
            )
        }

        tvOrderDetailsPay.setOnClickListener {
            ServiceOrderActivity.open(
                this,
                ServiceOrderActivity.OrderConfirm(
                    orderId = orderDetails.accompany_id,
                    nickname = orderDetails.to_user.nickname,
                    amount = orderDetails.amount,
                    profit = orderDetails.profits,
                    goods = orderDetails.goods,
                    avatar = orderDetails.to_user.avatar
                )
            )
        }
    }

    /**
     * Views are reached through synthetic imports, so no setup is needed here.
     */
    override fun initUI() {
    }
}
