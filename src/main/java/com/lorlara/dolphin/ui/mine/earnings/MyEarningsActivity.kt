/*
 * Shows the user's earnings summary and links to the related earnings screens. initData asks the
 * activity-scoped EarningsViewModel to load earnings. initViewModel subscribes to earningLiveData,
 * so each EarningResult it emits is written into the summary text views by fillUI. The click
 * handlers only start other screens or web pages and keep no state here.
 */
package com.lorlara.dolphin.ui.mine.earnings

import android.content.Context
import android.content.Intent
import androidx.activity.viewModels
import com.lorlara.common.base.Application
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.config.Constant
import com.lorlara.common.extension.getUserInfo
import com.lorlara.common.extension.singleTop
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.mine.earnings.EarningResult
import com.lorlara.dolphin.ui.login.WebViewActivity
import com.lorlara.dolphin.viewmodel.EarningsViewModel
import kotlinx.android.synthetic.main.activity_mine_earnings.*

class MyEarningsActivity : ViewModelActivity<EarningsViewModel>(R.layout.activity_mine_earnings) {

    override fun initUI() {
        frameEarnings.setOnClickListener { EarningsRecordActivity.startActivity(this) }
        tvGift.setOnClickListener { GiftRecordActivity.startActivity(this) }
        tvRules.setOnClickListener { WebViewActivity.start(this, WebViewActivity.Type.INCOME.type) }
        tvHome.setOnClickListener { ClanActivity.startActivity(this) }
        tvWithdraw.setOnClickListener { WithdrawRecordActivity.startActivity(this) }
        tvBind.setOnClickListener { WithdrawActivity.startActivity(this) }
        tvDiamond.setOnClickListener {
            val token = getUserInfo(Application.instance)?.user?.api_token
            // The diamond page opens as a plain URL with the current user's api token as a query
            // parameter. If the user info or token is null, the string template inserts the
            // literal text "null".
            WebViewActivity.start(this, WebViewActivity.Type.URL.type, "${Constant.baseUrl}/dist/?token=$token")
        }
    }

    override fun initData() {
        viewModel.value.getEarnings()
    }

    private fun fillUI(item: EarningResult) {
        tvAvailable.text = item.amount
        tvYesterday.text = item.yesterday_income
        tvToday.text = item.today_income
        // Only total income gets a fixed label and currency sign; the other fields are assigned
        // exactly as the server strings arrive.
        tvEarnings.text = "总收益 ￥${item.total_income}"
    }

    override fun initViewModel() {
        super.initViewModel()
        // The observer is bound to this activity's lifecycle, so fillUI runs only while the
        // activity is started and is not called after it is destroyed.
        viewModel.value.earningLiveData.observe(this, { fillUI(it) })
    }

    // viewModels() creates the model lazily and keeps it scoped to this activity across
    // configuration changes.
    override val viewModel: Lazy<EarningsViewModel> = viewModels()

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(singleTop(Intent(context, MyEarningsActivity::class.java)))
        }
    }
}
