/*
 * Lets the user hand a code, passed in by the caller, to another user after confirming with their
 * phone number and an SMS code. The three input watchers recompute the send button's state through
 * canSend on every edit. The phone watcher also gates the get-code button. MineViewModel drives
 * the rest: countdownLiveData relabels and locks that button, and any giveAwayRoomData emission
 * closes the screen.
 */
package com.lorlara.dolphin.ui.mine

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import androidx.activity.viewModels
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.extension.singleTop
import com.lorlara.dolphin.R
import com.lorlara.dolphin.viewmodel.MineViewModel
import kotlinx.android.synthetic.main.activity_send_id.*
import razerdp.util.KeyboardUtils

class SendIdActivity : ViewModelActivity<MineViewModel>(R.layout.activity_send_id) {

    /**
     * Mirrors the last countdown value so the phone watcher cannot re-enable the get-code button
     * while a countdown is still running.
     */
    private var isCountdown: Boolean = false

    companion object {
        fun startActivity(context: Context, code: String) {
            context.startActivity(singleTop(Intent(context, SendIdActivity::class.java)).also {
                // The code is stored under "EXTRA_KEY" and read back in initUI to fill tv_send_id.
                it.putExtra("EXTRA_KEY", code)
            })
        }
    }

    override val viewModel: Lazy<MineViewModel> = viewModels<MineViewModel>()

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.giveAwayRoomData.observe(this) {
            finish()
        }
        viewModel.value.countdownLiveData.observe(this) {
            // A null or non-positive value means no countdown is active. For example, 30 shows the
            // resend label formatted with 30 and keeps the button disabled.
            if (it != null && it > 0) {
                isCountdown = true
                tvGetCode.text = getString(R.string.resend_code_format, it)
                tvGetCode.isEnabled = false
            } else {
                isCountdown = false
                tvGetCode.text = getString(R.string.get_code)
                // The button is re-enabled here whatever the phone field holds, until the next
                // phone edit re-evaluates it.
                tvGetCode.isEnabled = true
            }
        }
    }

    override fun initUI() {
        tv_send_id.text = intent.getStringExtra("EXTRA_KEY")
        et_send_recipient_id.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                btn_send.isEnabled = canSend()
            }
        })
        et_send_phone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                btn_send.isEnabled = canSend()
                // Requesting a code is only possible outside a countdown and with a full phone number
                tvGetCode.isEnabled = !isCountdown && s.isNullOrEmpty().not() && s!!.length >= 11
            }
        })
        et_send_code.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                btn_send.isEnabled = canSend()
            }
        })
        // The raw phone text is sent unvalidated; the click is only reachable once the phone
        // watcher has enabled the button.
        tvGetCode.setOnClickListener { viewModel.value.sendCode(et_send_phone.text.toString()) }
        btn_send.setOnClickListener {
            KeyboardUtils.close(this@SendIdActivity)
            val codeId = tv_send_id.text.toString()
            val recipientId = et_send_recipient_id.text.toString()
            val nickname = tv_send_nickname.text.toString()
            val phone = et_send_phone.text.toString()
            val code = et_send_code.text.toString()
            // The argument order is codeId, recipientId, code, phone, which differs from the order
            // the fields are read.
            viewModel.value.giveAwayRoomCode(codeId, recipientId, code, phone)
        }
    }

    /**
     * All three fields must be filled and the phone must have at least 11 characters, so a
     * 10-digit phone keeps sending disabled.
     */
    private fun canSend() =
        et_send_recipient_id.text.isNullOrEmpty().not() && et_send_phone.text.length >= 11 && et_send_phone.text.isNullOrEmpty()
            .not() && et_send_code.text.isNullOrEmpty().not()
}
