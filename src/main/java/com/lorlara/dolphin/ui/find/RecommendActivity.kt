/*
 * Shows the room's funds, rating and recommendation figures from getRecommend, links to three
 * detail screens and runs a two-step booking of an hourly slot. The user picks a start and an end
 * hour, each rounded down to the hour. Applying checks that both are set and that the end is
 * later, then asks recommendRecord for requests already made for that window. Those arrive on
 * recordLiveData and open PopupRecommend, whose confirm calls addRecommend with the same two times
 * in seconds. A success on applyLiveData reloads the figures.
 */
package com.lorlara.dolphin.ui.find

import android.content.Context
import android.content.Intent
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.extension.singleTop
import com.lorlara.dolphin.R
import com.lorlara.dolphin.popup.PopupRecommend
import com.lorlara.dolphin.viewmodel.FindOtherViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * My room's recommendation slot: its 7-day flow (→ AmountActivity), its rating (→
 * PredictionActivity) and my pending applications (→ RecordActivity). Picking a start and end hour
 * and applying first shows the rooms that already asked for that time (PopupRecommend); confirming
 * there books the slot.
 */
class RecommendActivity : ViewModelActivity<FindOtherViewModel>(R.layout.activity_recommend) {

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(singleTop(Intent(context, RecommendActivity::class.java)))
        }
    }

    override val viewModel: Lazy<FindOtherViewModel> = viewModels()

    /**
     * Shows minutes as a fixed :00, which matches the picker's dropped minutes.
     */
    private val pattern = SimpleDateFormat("yyyy-MM-dd HH:00", Locale.getDefault())
    private var startTime: Date? = null
    /**
     * Both stay null until picked, and the apply button and the popup's confirm read these same
     * fields.
     */
    private var endTime: Date? = null

    /**
     * Built on first use by the recordLiveData observer. Its confirm checks both times again and
     * does nothing if either is null.
     */
    private val popupRecommend by lazy {
        PopupRecommend(this) {
            val start = startTime ?: return@PopupRecommend
            val end = endTime ?: return@PopupRecommend
            // Date.time is in milliseconds, so dividing by 1000 sends seconds: 3,600,000 ms
            // becomes 3600.
            viewModel.value.addRecommend(start.time / 1000, end.time / 1000)
        }
    }

    override fun initUI() {
        findViewById<LinearLayout>(R.id.viewFunds).setOnClickListener { AmountActivity.startActivity(this) }
        findViewById<LinearLayout>(R.id.viewRating).setOnClickListener { PredictionActivity.startActivity(this) }
        findViewById<LinearLayout>(R.id.viewRecord).setOnClickListener { RecordActivity.startActivity(this) }
        findViewById<TextView>(R.id.tvStartTime).setOnClickListener {
            pickHour { date ->
                startTime = date
                findViewById<TextView>(R.id.tvStartTime).text = pattern.format(date)
            }
        }
        findViewById<TextView>(R.id.tvEndTime).setOnClickListener {
            pickHour { date ->
                endTime = date
                findViewById<TextView>(R.id.tvEndTime).text = pattern.format(date)
            }
        }
        findViewById<Button>(R.id.btnApply).setOnClickListener {
            val start = startTime
            val end = endTime
            when {
                start == null || end == null -> showMessage(R.string.recommend_time_empty)
                // after is strict, so an equal start and end are refused too: 10:00 to 10:00 shows
                // the error.
                !end.after(start) -> showMessage(R.string.recommend_time_error)
                else -> viewModel.value.recommendRecord(start.time / 1000, end.time / 1000)
            }
        }
    }

    /**
     * A date-and-hour picker; the minutes of the answer are dropped.
     */
    private fun pickHour(onPicked: (Date) -> Unit) {
        // setType shows only year, month, day and hour, and setRangDate limits picks to the span
        // from now to 30 days ahead.
        TimePickerBuilder(this) { date, _ ->
            val calendar = Calendar.getInstance().apply {
                // A pick of 14:37 becomes 14:00:00.000, so two picks of the same hour compare as
                // equal.
                time = date
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            onPicked(calendar.time)
        }.setType(booleanArrayOf(true, true, true, true, false, false))
            .setRangDate(Calendar.getInstance(), Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 30) })
            .build()
            .show()
    }

    override fun initData() {
        viewModel.value.getRecommend()
    }

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.recommendLiveData.observe(this) {
            findViewById<TextView>(R.id.tvFunds).text = it?.room_funds
            findViewById<TextView>(R.id.tvRating).text = it?.rating
            findViewById<TextView>(R.id.tvRecommend).text = it?.recommend
        }
        viewModel.value.recordLiveData.observe(this) {
            // A null record list still opens the popup, with an empty list, so the slot can still
            // be confirmed.
            popupRecommend.setData(it?.toMutableList() ?: mutableListOf())
            popupRecommend.showPopupWindow()
        }
        viewModel.value.applyLiveData.observe(this) {
            // Booked: refresh the pending count.
            showMessage(R.string.recommend_apply_success)
            viewModel.value.getRecommend()
        }
    }
}
