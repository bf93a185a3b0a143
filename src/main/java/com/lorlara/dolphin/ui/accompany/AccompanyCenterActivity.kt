/*
 * Shows an accompany user's earnings and routes the screen's buttons to withdrawal, capital
 * details, settings, customer service and order rules. Most clicks only ask AccompanyViewModel to
 * load data. The observers registered in initViewModel then react to each result by updating the
 * amounts, opening the settings screen, or showing a dialog or popup. userInfo is cached from the
 * user info result, and the settings button needs it before it does anything.
 */
package com.lorlara.dolphin.ui.accompany

import android.content.Context
import android.content.Intent
import android.widget.TextView

import androidx.activity.viewModels

import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.extension.singleTop
import com.lorlara.common.extension.toast
import com.lorlara.common.widget.TitleBar
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.Config
import com.lorlara.dolphin.entity.mine.Accompany
import com.lorlara.dolphin.entity.mine.UserInfo
import com.lorlara.dolphin.popup.BroadcastingRulesWindow
import com.lorlara.dolphin.ui.dialog.ConfigDialog
import com.lorlara.dolphin.ui.mine.earnings.WithdrawActivity
import com.lorlara.dolphin.viewmodel.AccompanyViewModel

import java.text.DecimalFormat

class AccompanyCenterActivity :
    ViewModelActivity<AccompanyViewModel>(R.layout.activity_accompany_center) {

    private var userInfo: UserInfo? = null

    override val viewModel: Lazy<AccompanyViewModel> = viewModels()

    override fun initUI() {
        findViewById<TextView>(R.id.tvAccompanyBindingWithdrawal).setOnClickListener {
            WithdrawActivity.startActivity(this)
        }

        findViewById<TextView>(R.id.tvAccompanyCapitalDetails).setOnClickListener {
            CapitalDetailsActivity.open(this)
        }

        // Does nothing until getUserInfo has delivered a non-null user.
        findViewById<TextView>(R.id.tvAccompanySetting).setOnClickListener {
            userInfo?.let {
                viewModel.value.getOrderCertification(it.user_accompany)
            }
        }

        findViewById<TextView>(R.id.tvAccompanyService).setOnClickListener {
            viewModel.value.getConfig()
        }

        findViewById<TitleBar>(R.id.titleBar).setRightClickListener {
            viewModel.value.getConfigOrder()
        }

    }

    override fun initData() {
        viewModel.value.getUserInfo()
    }

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.userInfoLiveData.observe(
            this,
        ) {
            this.userInfo = it
            it?.let { user ->
                val df = DecimalFormat("############0.00")
                findViewById<TextView>(R.id.tvAccompanyHistoryProfit).text =
                    "￥${df.format(user.history_profit.toDouble())}"
                findViewById<TextView>(R.id.tvAccompanyOrderAmount).text =
                    "￥${df.format(user.order_amount.toDouble())}"
            }
        }

        viewModel.value.getAccompanyLiveData.observe(this) {
            // An id of 0, or a status of 1 or 2, opens settings. A status of 0 shows status_text,
            // and any other status does nothing. Because the id check comes first, a record with
            // id 0 and status 0 still opens settings rather than the toast.
            if (it.id == 0 || it.status == 1 || it.status == 2) {
                AccompanySettingActivity.open(
                    this,
                    with(it) {
                        // Id 0 means there is no saved record, so settings opens empty with null;
                        // otherwise the loaded record is passed in for editing.
                        if (this.id == 0) {
                            null
                        } else {
                            it
                        }
                    }
                )
            } else if (it.status == 0) {
                toast(it.status_text)
            }


        }

        viewModel.value.configLiveData.observe(this) {
            it?.let { config ->
                val sb = StringBuilder()
                // Each item is followed by a blank line, so ["a","b"] becomes "a\n\nb\n\n",
                // trailing separator included.
                for (item in config.customer_service) {
                    sb.append(item)
                    sb.append("\n\n")
                }
                ConfigDialog.show(this, sb.toString())
            }
        }

        viewModel.value.configOrderLiveData.observe(this) {
            it?.let { config ->
                broadcastingRulesWindow.showPopupWindow()
                broadcastingRulesWindow.setContent(config.order_description)
            }
        }
    }

    companion object {
        fun open(context: Context) {
            context.startActivity(
                singleTop(
                    Intent(
                        context,
                        AccompanyCenterActivity::class.java
                    )
                )
            )
        }
    }

    /**
     * Lazy, so the window is created only after the activity exists and only once rules are first
     * requested.
     */
    val broadcastingRulesWindow by lazy {
        BroadcastingRulesWindow(this)
    }
}
