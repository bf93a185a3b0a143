/*
 * Lets the user pick a recharge option and a payment channel, accept the agreement, and start
 * payment through RechargeViewModel. initData presets the Ali and agreement toggles and requests
 * the balance and the options. The observers set in initViewModel fill the list, show the balance
 * and pass WeChat or Ali order data to PayUtils. canStart reads the adapter's selectedPosition
 * plus the selected state of tvAli, tvWeChat and tvAgree, and each click listener that changes
 * them enables or disables btnConfirm.
 */
package com.lorlara.dolphin.ui.mine

import androidx.activity.viewModels
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lorlara.common.base.Application
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.extension.px
import com.lorlara.common.extension.getUserInfo
import com.lorlara.common.utils.PayUtils
import com.lorlara.common.widget.GridItemDecoration
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.mine.RechargeOption
import com.lorlara.dolphin.ui.login.WebViewActivity
import com.lorlara.dolphin.viewmodel.RechargeViewModel

class RechargeActivity : ViewModelActivity<RechargeViewModel>(R.layout.activity_recharge) {
    /**
     * Filled in initData from getUserInfo; it stays null when no stored info or user is found.
     */
    var userId: String? = null
    override val viewModel: Lazy<RechargeViewModel> = viewModels<RechargeViewModel>()

    private val optionAdapter = object : BaseQuickAdapter<RechargeOption, BaseViewHolder>(R.layout.item_recharge_option) {
        // Selecting the already selected position clears the selection
        var selectedPosition = -1
            set(value) {
                // For example, with row 2 selected, tapping row 2 gives -1 and tapping row 4 gives
                // 4. Rebinding every row makes the old row drop its highlight too.
                field = if (field == value) -1 else value
                notifyDataSetChanged()
            }

        override fun convert(holder: BaseViewHolder, item: RechargeOption) {
            holder.setText(R.id.tvDiamond, getString(R.string.diamond_format, item.diamond))
                .setText(R.id.tvPrice, getString(R.string.price_format_2, item.money))
                .setText(R.id.tvGift, getString(R.string.gift_format_2, item.gold))
                .setVisible(R.id.tvGift, !item.gold.isNullOrBlank() && item.gold != "0")
            holder.itemView.isSelected = selectedPosition == holder.adapterPosition
        }

    }

    override fun initUI() {
        findViewById<RecyclerView>(R.id.rvRechargePrice).adapter = optionAdapter
        findViewById<RecyclerView>(R.id.rvRechargePrice).addItemDecoration(GridItemDecoration(0, 10.px))
        optionAdapter.setOnItemClickListener { _, _, position ->
            optionAdapter.selectedPosition = position
            // Re-check after every selection change, since toggling back to -1 must disable
            // confirming.
            findViewById<Button>(R.id.btnConfirm).isEnabled = canStart()
        }
        findViewById<TextView>(R.id.tvAli).setOnClickListener {
            it.isSelected = true
            // Ali and WeChat act as radio buttons: tapping one clears the other, and tapping the
            // selected one keeps it selected.
            findViewById<TextView>(R.id.tvWeChat).isSelected = false
            findViewById<Button>(R.id.btnConfirm).isEnabled = canStart()
        }
        findViewById<TextView>(R.id.tvWeChat).setOnClickListener {
            it.isSelected = true
            findViewById<TextView>(R.id.tvAli).isSelected = false
            findViewById<Button>(R.id.btnConfirm).isEnabled = canStart()
        }
        findViewById<TextView>(R.id.tvAgree).setOnClickListener {
            it.isSelected = !it.isSelected
            findViewById<Button>(R.id.btnConfirm).isEnabled = canStart()
        }
        findViewById<TextView>(R.id.tvUserAgreement).setOnClickListener {
            WebViewActivity.start(this, WebViewActivity.Type.AGREEMENT.type)
        }
        findViewById<Button>(R.id.btnConfirm).setOnClickListener {
            // Indexing assumes selectedPosition is at least 0, which canStart requires before any
            // listener here enables the button. An option with a null id sends no request.
            if (findViewById<TextView>(R.id.tvAli).isSelected) {
                optionAdapter.data[optionAdapter.selectedPosition].id?.let { id -> viewModel.value.rechargeAli(id) }
            } else {
                optionAdapter.data[optionAdapter.selectedPosition].id?.let { id -> viewModel.value.rechargeWeChat(id) }
            }
        }
    }

    override fun initData() {
        getUserInfo(Application.instance)?.let {
            userId = it.user?.id
        }
        // These defaults leave choosing an option as the only missing condition for canStart.
        findViewById<TextView>(R.id.tvAli).isSelected = true
        findViewById<TextView>(R.id.tvAgree).isSelected = true
        viewModel.value.mineInfo()
        viewModel.value.rechargeOptions()
    }

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.mineInfoLiveData.observe(this) {
            findViewById<TextView>(R.id.tvPrice).text = getString(R.string.diamond_format, it.diamond)
        }
        viewModel.value.rechargeLiveData.observe(this) {
            optionAdapter.setNewInstance(it?.toMutableList())
        }
        viewModel.value.weChatLiveData.observe(this) {
            // Only a non-null params object starts WeChat payment.
            it.params?.run {
                PayUtils.wxPay(this@RechargeActivity, this, -1)
            }
        }
        viewModel.value.subscribeBalanceChange().observe(this) {
            // False or null change events are ignored.
            if (it == true) {
                viewModel.value.mineInfo()
            }
        }
        viewModel.value.aliLiveData.observe(this) {
            // Null or blank order strings are skipped; on failure, the callback's own message is
            // shown.
            if (!it.isNullOrBlank()) {
                PayUtils.aliPay(this,
                    it,
                    {
                        showMessage(getString(R.string.pay_success))
                        viewModel.value.mineInfo()
                    },
                    {
                        showMessage(it)
                    })
            }
        }
    }

    /**
     * True only when an option is chosen, one channel is selected and the agreement is checked.
     */
    private fun canStart(): Boolean {
        return optionAdapter.selectedPosition >= 0 && (findViewById<TextView>(R.id.tvAli).isSelected || findViewById<TextView>(R.id.tvWeChat).isSelected) && findViewById<TextView>(
            R.id.tvAgree).isSelected
    }
}
