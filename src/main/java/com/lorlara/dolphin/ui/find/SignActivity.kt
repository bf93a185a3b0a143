/*
 * Shows a month calendar of the user's sign-ins, lets the user sign in for today and shows their
 * gold balance. FindOtherViewModel supplies the sign data and MineViewModel the user info.
 * Changing the month, whether by the arrows or by a swipe, calls loadData, which sets the title
 * and requests that month's list. fillCalendar turns each result into scheme marks and flips the
 * labels to signed when today's entry is set. A successful sign shows a toast and reruns initData,
 * which reloads both the gold and the month.
 */
package com.lorlara.dolphin.ui.find

import android.content.Context
import android.content.Intent
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView
import com.lorlara.common.base.Application
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.extension.getUserInfo
import com.lorlara.common.extension.singleTop
import com.lorlara.common.extension.toast
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.find.SignResult
import com.lorlara.dolphin.entity.home.MineInfo
import com.lorlara.dolphin.viewmodel.FindOtherViewModel
import com.lorlara.dolphin.viewmodel.MineViewModel
import kotlinx.android.synthetic.main.activity_find_sign.*
import java.util.HashMap

class SignActivity : ViewModelActivity<FindOtherViewModel>(R.layout.activity_find_sign),
    CalendarView.OnMonthChangeListener {

    override val viewModel: Lazy<FindOtherViewModel> = viewModels<FindOtherViewModel>()
    private val mineViewModel: Lazy<MineViewModel> = viewModels<MineViewModel>()

    override fun initUI() {
        calendarView.setOnMonthChangeListener(this)

        tvConfirm.setOnClickListener { viewModel.value.sign() }
        ivLeft.setOnClickListener { calendarView.scrollToPre() }
        ivRight.setOnClickListener { calendarView.scrollToNext() }

    }

    override fun initData() {
        val userInfo = getUserInfo(Application.instance)
        // The gold request is made only when stored user info exists. The calendar request below
        // runs either way.
        if (userInfo != null) mineViewModel.value.mineInfo(userInfo.user?.id.toString())

        // This uses the calendar's current date, not the month on screen, so a rerun after signing
        // reloads today's month.
        loadData(calendarView.curYear, calendarView.curMonth)
    }

    private fun loadData(year: Int, month: Int) {
        tvDate.text = "${year}年${month}月"
        viewModel.value.getSignMonthList(year, month)
    }

    private fun fillCalendar(signResult: SignResult) {
        val map: MutableMap<String, Calendar> = HashMap()

        // This is true only when the result is for today's month, so results for other months
        // never change the signed labels.
        val curCurrentDate =
            signResult.curMonth == calendarView.curMonth && signResult.curYear == calendarView.curYear

        signResult.month?.withIndex()?.forEach {
            // Entry i stands for day i + 1. For example, the list ["0","1","0"] with curDay 2
            // picks index 1, whose value is "1", so the labels switch.
            if (curCurrentDate && calendarView.curDay == it.index + 1 && it.value != "0") {
                fillSignUI()
            }
            val signCalendar =
                getSchemeCalendar(signResult.curYear, signResult.curMonth, it.index + 1, it.value)
            // The key is the Calendar's toString(), which is how the calendar view matches marked
            // dates to days.
            signCalendar?.let { calendar -> map[calendar.toString()] = calendar }
        }
        // Every day in the list gets a mark, including days whose value is "0".
        calendarView.setSchemeDate(map)
    }

    private fun fillSignUI() {
        tvTag.text = "已签到"
        tvConfirm.text = "已签到"
    }

    /**
     * The raw list value becomes the day's scheme text.
     */
    private fun getSchemeCalendar(year: Int, month: Int, day: Int, text: String): Calendar {
        val calendar = Calendar()
        calendar.apply {
            this.year = year
            this.month = month
            this.day = day
            //此处可传入特殊信息
            this.scheme = text
        }

        return calendar
    }

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.signLiveData.observe(this, object : Observer<SignResult> {
            override fun onChanged(t: SignResult) {
                fillCalendar(t)
            }
        })
        viewModel.value.signChangeLiveData.observe(this, object : Observer<Any?> {
            override fun onChanged(t: Any?) {
                toast("签到成功")
                // Reloads the gold and today's month, so the new sign-in shows up in the calendar
                // and the labels.
                initData()
            }
        })

        mineViewModel.value.mineInfoLiveData.observe(this, object : Observer<MineInfo> {
            override fun onChanged(info: MineInfo) {
                tvGold.text = info.gold
            }
        })
    }


    override fun onMonthChange(year: Int, month: Int) {
        loadData(year, month)
    }

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(singleTop(Intent(context, SignActivity::class.java)))
        }
    }
}
