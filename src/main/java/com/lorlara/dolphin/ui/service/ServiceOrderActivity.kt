/*
 * Lets a user book and pay for a service from the person described by the OrderConfirm passed in
 * through the intent. initUI shows that person, then the time picker, the quantity buttons and the
 * remark field write into one UnifyOrder, which the submit button sends through ServiceViewModel.
 * The order reply's order_data is parsed into OrderData, then the user's diamond balance is
 * fetched and shown in a pay popup. Confirming the popup pays the order, and the pay reply closes
 * this screen and opens OrderActivity.
 */
package com.lorlara.dolphin.ui.service

import android.content.Intent
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.TimeUtils
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.common.extension.singleTop
import com.lorlara.common.extension.toast
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.service.OrderData
import com.lorlara.dolphin.popup.ServicePayPopupWindow
import com.lorlara.dolphin.ui.order.OrderActivity
import com.lorlara.dolphin.viewmodel.ServiceViewModel
import razerdp.util.KeyboardUtils
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ServiceOrderActivity : ViewModelActivity<ServiceViewModel>(R.layout.activity_service_order) {

    companion object {
        private const val ORDER_CONFIRM = "ORDER_CONFIRM"

        /**
         * 打开Activity
         * @param context Context
         * @param orderConfirm OrderConfirm
         */
        fun open(context: Context, orderConfirm: OrderConfirm) {
            val intent = Intent(context, ServiceOrderActivity::class.java).singleTop()
            // OrderConfirm is Serializable so it can travel as this extra; initUI reads it back
            // under the same key.
            intent.putExtra(ORDER_CONFIRM, orderConfirm)
            context.startActivity(intent)
        }
    }

    override val viewModel: Lazy<ServiceViewModel> = viewModels()

    private var orderConfirm: OrderConfirm? = null
    private var orderData :OrderData? = null

    /**
     * Gives the time text the same fields as the picker, which hides year and seconds.
     */
    private val datePatten = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    /**
     * Built on first show; the listener can refer to bookDatePicker because the lazy value already
     * exists by the time a date is picked.
     */
    private val bookDatePicker: TimePickerView by lazy {
        TimePickerBuilder(this, OnTimeSelectListener { date, v ->
            bookDatePicker.dismiss()
            // Stored in whole seconds: integer division drops the milliseconds, e.g. 1,000,500 ms
            // becomes 1000.
            unifyOrder.serviceTime = TimeUtils.date2Millis(date)/1000
            findViewById<TextView>(R.id.tvServiceOrderTime).text = datePatten.format(date)
        })
            .setType(booleanArrayOf(false, true, true, true, true, false))
            .setTitleText(getString(R.string.service_order_time))
            .build()
    }

    private val payPopup: ServicePayPopupWindow by lazy {
        ServicePayPopupWindow(this) {
            // Pays only after an order reply has been parsed; before that, confirming does
            // nothing.
            orderData?.let {
                viewModel.value.payOrder(it.order_no,1)
            }
        }
    }


    /**
     * The draft order, shared by the picker, the quantity buttons and the remark watcher, and read
     * only when submit is clicked.
     */
    private val unifyOrder = UnifyOrder()

    override fun initUI() {
        // as? yields null when the extra is missing or of another type; the block below is then
        // skipped and accompanyId stays 0.
        orderConfirm = intent?.getSerializableExtra(ORDER_CONFIRM) as? OrderConfirm
        orderConfirm?.apply {
            unifyOrder.accompanyId = id
            findViewById<ImageView>(R.id.ivServiceOrderAvatar).loadCircleImage(avatar)
            findViewById<TextView>(R.id.tvServiceOrderName).text = name
            // The amount text is truncated, e.g. "12.8" shows as 12; text that is not a number
            // throws.
            findViewById<TextView>(R.id.tvServiceOrderAmount).text = "${amount.toDouble().toInt()}钻/$profits"
            findViewById<TextView>(R.id.tvServiceOrderGoods).text = goods
            // Starts the quantity at 1, in step with the "1" written to tvServiceOrderNum below.
            setTextViewCount(1)
            val date = Date()
            findViewById<TextView>(R.id.tvServiceOrderTime).text = datePatten.format(date)
            // The default service time is now, in seconds, so a submit without using the picker
            // still sends a time.
            unifyOrder.serviceTime = TimeUtils.date2Millis(date)/1000
            findViewById<TextView>(R.id.tvServiceOrderNum).text = "1"
        }
        findViewById<FrameLayout>(R.id.frameServiceOrderTime).setOnClickListener {
            // Hides the keyboard so it does not cover the picker.
            KeyboardUtils.close(this)
            bookDatePicker.show()
        }
        findViewById<ImageView>(R.id.ivServiceOrderCut).setOnClickListener {
            // Keeps the quantity at least 1; there is no upper limit on the plus button.
            if (Integer.parseInt(findViewById<TextView>(R.id.tvServiceOrderNum).text.toString()) <= 1) return@setOnClickListener
            findViewById<TextView>(R.id.tvServiceOrderNum).text = "${findViewById<TextView>(R.id.tvServiceOrderNum).text.toString().toInt().minus(1)}"
            // Re-reads the shown number so UnifyOrder.number and the totals follow the displayed
            // quantity.
            setTextViewCount(findViewById<TextView>(R.id.tvServiceOrderNum).text.toString().toInt())
        }
        findViewById<ImageView>(R.id.ivServiceOrderPlus).setOnClickListener {
            findViewById<TextView>(R.id.tvServiceOrderNum).text = "${findViewById<TextView>(R.id.tvServiceOrderNum).text.toString().toInt().plus(1)}"
            setTextViewCount(findViewById<TextView>(R.id.tvServiceOrderNum).text.toString().toInt())
        }
        findViewById<EditText>(R.id.etServiceOrderMarks).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                unifyOrder.remark = s.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        findViewById<TextView>(R.id.tvServiceOrderSubmit).setOnClickListener {
            // accompanyId is 0 only when no OrderConfirm was read or its id was 0; nothing is
            // submitted then.
            if (unifyOrder.accompanyId == 0){
                return@setOnClickListener
            }
            viewModel.value.unifyOrder(unifyOrder.accompanyId,unifyOrder.serviceTime,unifyOrder.number,unifyOrder.remark)
        }
    }

    override fun initViewModel() {
        super.initViewModel()
        // First step of the pay flow: order reply, then parse, then getUserInfo, whose reply opens
        // the popup.
        viewModel.value.serviceOrderPageLiveData.observe(this){
            // If parsing fails, the pay popup does not open, so an earlier order is not paid
            // instead; its callback only pays when orderData is non-null.
            if (it != null){
                try {
                    orderData = GsonUtils.fromJson(it.order_data,OrderData::class.java)
                }catch (e:Exception){
                    toast("返回支付数据错误")
                    return@observe
                }
                // The balance is fetched only after order_data parsed without error.
                viewModel.value.getUserInfo()
            }
        }
        viewModel.value.userInfoLiveData.observe(this){
            if (it != null){
                // The diamond balance is truncated the same way as the amount.
                payPopup.setData(it.diamond.toDouble().toInt())
                payPopup.showPopupWindow()
            }
        }
        viewModel.value.servicePayPageLiveData.observe(this){
            LogUtils.e("=========================${GsonUtils.toJson(it)}")
            // Runs on any pay reply; the popup is dismissed before this screen finishes and the
            // order list opens.
            payPopup.dismiss()
            finish()
            OrderActivity.open(this@ServiceOrderActivity)
        }
    }

    private fun setTextViewCount(num: Int) {
        // Subtotal is the truncated amount times the count, e.g. amount "30.5" and num 3 give 90.
        unifyOrder.number = num
        orderConfirm?.apply {
            findViewById<TextView>(R.id.tvServiceOrderCount).text = "数量：$num    小计：${amount.toDouble().toInt().times(num)}钻"
            findViewById<TextView>(R.id.tvServiceOrderAmountTotal).text = "${amount.toDouble().toInt().times(num)}"
        }
    }

    override fun initData() {
    }

    data class OrderConfirm(val id:Int, val name:String, val amount:String, val profits:String, val goods:String, val avatar:String):Serializable {
        companion object {
            // The order-details screens name the fields orderId, nickname and profit.
            operator fun invoke(orderId: Int, nickname: String, amount: String, profit: String, goods: String, avatar: String) =
                OrderConfirm(orderId, nickname, amount, profit, goods, avatar)
        }
    }

    /**
     * The defaults mark an empty draft; an accompanyId of 0 blocks submit.
     */
    data class UnifyOrder(
        var accompanyId :Int = 0,
        var serviceTime:Long = 0,
        var number:Int = 0,
        var remark:String = ""
    )

}
