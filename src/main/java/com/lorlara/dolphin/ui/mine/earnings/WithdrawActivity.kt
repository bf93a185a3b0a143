/*
 * Shows the withdrawable balance and lets the user bind Alipay or WeChat as withdrawal channels.
 * Tapping Alipay asks the view model for an info string. When aliLiveData emits it, the Alipay
 * auth flow starts and the returned code is passed to bindAli. resultLiveData then reports which
 * channel, "ali" or "wx", was bound, so its status text can be updated.
 */
package com.lorlara.dolphin.ui.mine.earnings

import android.content.Context
import android.content.Intent
import androidx.activity.viewModels
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.extension.singleTop
import com.lorlara.common.extension.toast
import com.lorlara.common.utils.ThirdLoginUtils
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.mine.earnings.Withdraw
import com.lorlara.dolphin.viewmodel.EarningsViewModel
import kotlinx.android.synthetic.main.activity_withdraw_bind.*

class WithdrawActivity : ViewModelActivity<EarningsViewModel>(R.layout.activity_withdraw_bind) {

    override fun initUI() {
        frameAlipay.setOnClickListener {
            viewModel.value.getInfoStr()
        }
        frameWechat.setOnClickListener { ThirdLoginUtils.wxLogin(this) }

        frameAccount.setOnClickListener { toast("账号") }
    }

    override fun initData() {
        viewModel.value.withdrawIndex()
    }

    private fun fillUI(item: Withdraw) {
        tvAmount.text = "可提现余额:${item.amount} 元"
        // Status text changes only when a channel is null; otherwise the layout's default text
        // stays.
        if (item.wechat == null) tvWechatStatus.text = "未绑定"
        if (item.ali == null) tvAlipayStatus.text = "未绑定"
    }

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.subscribeThirdLogin()
        viewModel.value.withdrawLiveData.observe(this, { fillUI(it) })
        viewModel.value.aliLiveData.observe(this, {
            // On success, the auth code goes back to the view model for binding; on failure, the
            // error message is shown as a toast.
            ThirdLoginUtils.aliLogin(this, it.info_str, {code -> viewModel.value.bindAli(code)}) { msg -> toast(msg)}
        })
        viewModel.value.resultLiveData.observe(this, {
            when (it) {
                "ali" -> tvAlipayStatus.text = "已绑定"
                "wx" -> tvWechatStatus.text = "已绑定"
            }
            // This toast appears for every emitted result, even one that matches neither branch
            // above.
            toast("绑定成功")
        })
    }

    override val viewModel: Lazy<EarningsViewModel> = viewModels()

    companion object {
        fun startActivity(context: Context) {
            context.startActivity(singleTop(Intent(context, WithdrawActivity::class.java)))
        }
    }
}
