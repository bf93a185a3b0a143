/*
 * Shows one order's details and collects a rating for it: four five-star rows plus a written
 * comment, then a submit. open() puts the order into the intent, and initUI reads it back to fill
 * the header views. initUI also wires the star rows through setOnClickScore, which calls saveScore
 * to write into the shared orderScore and update a label. On submit, the order number, the four
 * scores and the text are checked in a fixed order before everything goes to the view model. The
 * activity finishes when evaluateOrderLiveData emits.
 */
package com.lorlara.dolphin.ui.order

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.extension.loadCircleImage
import com.lorlara.common.extension.singleTop
import com.lorlara.common.extension.toast
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.mine.OrderList
import com.lorlara.dolphin.entity.mine.OrderStatus
import com.lorlara.dolphin.viewmodel.OrderViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Description: 订单评论
 */
class OrderEvaluateActivity : ViewModelActivity<OrderViewModel>(R.layout.activity_order_evaluate) {

    companion object {

        /**
         * Extra key under which open() stores the order and initUI reads it back, so both sides
         * must use this same constant.
         */
        private const val ORDER_LIAST = "ORDER_LIAST"

        fun open(context: Context, orderList: OrderList) {
            val intent = Intent(context, OrderEvaluateActivity::class.java).singleTop()
            // initUI reads this back with getSerializableExtra and a safe cast, so an order that
            // does not arrive as a Serializable becomes null and leaves the form with an empty
            // order number.
            intent.putExtra(ORDER_LIAST, orderList)
            context.startActivity(intent)
        }
    }

    /**
     * Mutable state of the form; every score starts at 0, which submit treats as not yet rated,
     * while taps on the stars store 1 to 5.
     */
    data class OrderScore(var order_no: String = "", var service: Int = 0,
                          var chat: Int = 0, var response: Int = 0,
                          var comprehensive: Int = 0, var content: String = "")

    private var orderList: OrderList? = null
    private val datePatten = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
    override val viewModel = viewModels<OrderViewModel>()
    private val orderScore = OrderScore()

    override fun initUI() {
        // The safe cast yields null for a missing or wrongly typed extra, so the let block is
        // skipped and order_no stays empty.
        orderList = intent.getSerializableExtra(ORDER_LIAST) as? OrderList
        orderList?.let {
            orderScore.order_no = it.order_no
            findViewById<TextView>(R.id.tvOrderEvaluateName).text = it.nickname
            findViewById<TextView>(R.id.tvOrderEvaluateGoods).text = it.goods
            // service_time is treated as seconds and scaled to milliseconds for Date, e.g.
            // 1600000000 becomes 1600000000000.
            findViewById<TextView>(R.id.tvOrderEvaluateTime).text = datePatten.format(Date(it.service_time * 1000L))
            val builder = StringBuilder()
            builder.append('￥')
            // Going through Double then Int drops any fraction, e.g. an amount of 12.9 shows as
            // ￥12钻.
            builder.append(it.amount.toDouble().toInt())
            builder.append('钻')
            findViewById<TextView>(R.id.tvOrderEvaluateAmount).text = builder
            findViewById<ImageView>(R.id.ivOrderEvaluatePic).loadCircleImage(it.avatar)
        }
        // Each include holds the same five star views; the include's own id is what saveScore
        // later uses to pick the field to update.
        val views = mutableListOf<View>(
            findViewById(R.id.includeOrderEvaluateScore),
            findViewById(R.id.includeOrderEvaluateScoreService),
            findViewById(R.id.includeOrderEvaluateScoreChat),
            findViewById(R.id.includeOrderEvaluateScoreSpeed)
        )
        setOnClickScore(views)
        findViewById<EditText>(R.id.etOrderEvaluateContent).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // Keeps content in step with every edit; a null Editable becomes an empty string,
                // which submit rejects.
                orderScore.content = s?.toString() ?: ""
            }

        })
        findViewById<TextView>(R.id.tvOrderEvaluateSubmit)
            .setOnClickListener {
                // Branches are tried top to bottom and only the first failing one shows a toast,
                // so the user hears about one missing item at a time: comprehensive, then service,
                // chat, response and finally the comment.
                when {
                    // With no order number, a tap does nothing and shows no message.
                    orderScore.order_no.isEmpty() -> {
                        // no order to evaluate
                    }
                    orderScore.comprehensive == 0 -> {
                        toast("综合未评分")
                    }
                    orderScore.service == 0 -> {
                        toast("服务水平未评分")
                    }
                    orderScore.chat == 0 -> {
                        toast("聊天水平未评分")
                    }
                    orderScore.response == 0 -> {
                        toast("响应速度未评分")
                    }
                    orderScore.content.isEmpty() -> {
                        toast("请输入您的评论")
                    }
                    else -> {
                        // Reached only when all four scores are between 1 and 5 and the comment is
                        // non-empty; the outcome comes back through evaluateOrderLiveData,
                        // observed in initViewModel.
                        viewModel.value.evaluateOrder(
                            orderScore.order_no,
                            orderScore.service,
                            orderScore.chat,
                            orderScore.response,
                            orderScore.comprehensive,
                            orderScore.content
                        )
                    }
                }
            }
    }

    override fun initData() {

    }

    override fun initViewModel() {
        super.initViewModel()
        // Any emission, null included, closes the screen, since the value itself is never
        // inspected.
        viewModel.value.evaluateOrderLiveData.observe(this, Observer<OrderStatus?> {
            finish()
        })
    }

    /**
     * In each row, tapping star n selects stars 1 to n, deselects the rest and records n. For
     * example, tapping star 3 after star 5 deselects 4 and 5 and stores 3. Each listener captures
     * its own view, so the score goes to that row's field.
     */
    private fun setOnClickScore(includes: MutableList<View>) {
        for (view in includes) {
            val star1 = view.findViewById<TextView>(R.id.tvStarRating1)
            val star2 = view.findViewById<TextView>(R.id.tvStarRating2)
            val star3 = view.findViewById<TextView>(R.id.tvStarRating3)
            val star4 = view.findViewById<TextView>(R.id.tvStarRating4)
            val star5 = view.findViewById<TextView>(R.id.tvStarRating5)
            star1.setOnClickListener {
                star1.isSelected = true
                star2.isSelected = false
                star3.isSelected = false
                star4.isSelected = false
                star5.isSelected = false
                saveScore(view, 1)
            }
            star2.setOnClickListener {
                star1.isSelected = true
                star2.isSelected = true
                star3.isSelected = false
                star4.isSelected = false
                star5.isSelected = false
                saveScore(view, 2)
            }
            star3.setOnClickListener {
                star1.isSelected = true
                star2.isSelected = true
                star3.isSelected = true
                star4.isSelected = false
                star5.isSelected = false
                saveScore(view, 3)
            }
            star4.setOnClickListener {
                star1.isSelected = true
                star2.isSelected = true
                star3.isSelected = true
                star4.isSelected = true
                star5.isSelected = false
                saveScore(view, 4)
            }
            star5.setOnClickListener {
                star1.isSelected = true
                star2.isSelected = true
                star3.isSelected = true
                star4.isSelected = true
                star5.isSelected = true
                saveScore(view, 5)
            }
        }
    }


    fun saveScore(view: View, score: Int) {
        // Picks the field by the include's id, and an id matching none of these is ignored. The
        // comprehensive row shows the number itself, while the other three show a text label.
        when (view.id) {
            R.id.includeOrderEvaluateScore -> {
                orderScore.comprehensive = score
                findViewById<TextView>(R.id.tvOrderEvaluateScore).text = score.toString()
            }
            R.id.includeOrderEvaluateScoreChat -> {
                orderScore.chat = score
                findViewById<TextView>(R.id.tvOrderEvaluateChat).text = scoreLabel(score)
            }
            R.id.includeOrderEvaluateScoreService -> {
                orderScore.service = score
                findViewById<TextView>(R.id.tvOrderEvaluateService).text = scoreLabel(score)
            }
            R.id.includeOrderEvaluateScoreSpeed -> {
                orderScore.response = score
                findViewById<TextView>(R.id.tvOrderEvaluateSpeed).text = scoreLabel(score)
            }
        }
    }

    // Maps a star count to its rating label
    private fun scoreLabel(score: Int): String {
        // Labels run from lowest at 1 upward; 5 and any other value fall through to the else
        // label.
        return when (score) {
            1 -> "很差"
            2 -> "不满意"
            3 -> "一般"
            4 -> "满意"
            else -> "非常满意"
        }
    }
}
