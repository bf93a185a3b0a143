/*
 * Screen that collects a phone number, a verification code and a user id, asks MineViewModel to
 * send a code to the phone, then submits the code and id for a family transfer. Text watchers on
 * the three fields recompute which buttons are enabled. The countdown LiveData drives the get-code
 * button's label and the isCountdown flag. When familyStateData emits, the screen hands RESULT_OK
 * back to the activity that started it and closes.
 */
package com.lorlara.dolphin.ui.mine

import android.app.Activity
import android.content.Intent
import androidx.activity.viewModels
import androidx.core.widget.addTextChangedListener
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.extension.singleTop
import com.lorlara.dolphin.R
import com.lorlara.dolphin.viewmodel.MineViewModel
import kotlinx.android.synthetic.main.activity_family_transfer.*

class FamilyTransferActivity : ViewModelActivity<MineViewModel>(R.layout.activity_family_transfer) {
    override val viewModel: Lazy<MineViewModel> = viewModels()

    // Written by the countdown observer and read by the phone watcher, so typing in the phone
    // field cannot re-enable the get-code button while a countdown runs.
    private var isCountdown = false

    override fun initViewModel() {
        super.initViewModel()

        // Any emission counts as completion whatever its value; the result is set before finish so
        // the starting activity receives RESULT_OK.
        viewModel.value.familyStateData.observe(this) {
            setResult(Activity.RESULT_OK)
            finish()
        }

        viewModel.value.countdownLiveData.observe(this) {
            // Null or a non-positive value ends the countdown; a value of 30, for example, shows
            // the resend text formatted with 30 and keeps the button disabled.
            if (it == null || it <= 0) {
                isCountdown = false
                tvGetCode.text = getString(R.string.get_code)
                tvGetCode.isEnabled = true
            } else {
                isCountdown = true
                tvGetCode.text = getString(R.string.resend_code_format, it)
                tvGetCode.isEnabled = false
            }
        }
    }

    override fun initUI() {
        // Only the phone field also re-evaluates the get-code button, enabling it at 11 or more
        // characters when no countdown is running.
        et_transfer_phone.addTextChangedListener(
                beforeTextChanged = { s, start, count, after ->

                },
                onTextChanged = { s, start, before, count ->

                },
                afterTextChanged = {
                    btn_send.isEnabled = canSend()
                    tvGetCode.isEnabled = true.and(et_transfer_phone.length() >= 11).and(isCountdown.not())
                })

        et_transfer_code.addTextChangedListener(
                beforeTextChanged = { s, start, count, after ->

                },
                onTextChanged = { s, start, before, count ->

                },
                afterTextChanged = {
                    btn_send.isEnabled = canSend()
                })

        et_transfer_id.addTextChangedListener(
                beforeTextChanged = { s, start, count, after ->

                },
                onTextChanged = { s, start, before, count ->

                },
                afterTextChanged = {
                    btn_send.isEnabled = canSend()
                })

        tvGetCode.setOnClickListener {
            viewModel.value.sendCode(et_transfer_phone.text.toString())
        }

        btn_send.setOnClickListener {
            val code = et_transfer_code.text.toString()
            val userId = et_transfer_id.text.toString()

            // The phone number is not passed here, only the code and user id.
            viewModel.value.getFamilyTransfer(code, userId)
        }
    }

    // True only for a phone of at least 11 characters with non-empty code and id fields, e.g. a
    // 10-character phone keeps the send button disabled.
    private fun canSend(): Boolean {
        return if (et_transfer_phone.text.length >= 11
                && et_transfer_phone.text.isNullOrEmpty().not()
                && et_transfer_code.text.isNullOrEmpty().not()
                && et_transfer_id.text.isNullOrEmpty().not()
        ) {
            true
        } else {
            false
        }
    }


    companion object {
        fun startActivity(context: Activity) {
            val intent = Intent(context, FamilyTransferActivity::class.java)
            // 666 is the request code the caller checks for the transfer result
            context.startActivityForResult(intent.singleTop(), 666)
        }
    }
}
