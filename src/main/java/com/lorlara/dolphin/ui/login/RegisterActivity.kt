/*
 * One screen serves both account registration and password reset, chosen by a boolean intent extra
 * that is read in initData for the labels and again on submit. Text watchers on the four fields
 * recompute whether the submit button and the get-code link are enabled. The countdown observer
 * sets isCountdown so that the mobile watcher cannot re-enable the code link during a countdown.
 * Submitting checks that both password entries match before the fields go to the view model, and
 * either success signal closes the screen.
 */
package com.lorlara.dolphin.ui.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import androidx.activity.viewModels
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.extension.newTask
import com.lorlara.common.extension.singleTop
import com.lorlara.dolphin.R
import com.lorlara.dolphin.viewmodel.LoginViewModel
import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity : ViewModelActivity<LoginViewModel>(R.layout.activity_register) {
    // viewModels returns a Lazy, so every use goes through viewModel.value.
    override val viewModel = viewModels<LoginViewModel>()
    // Only the countdown observer sets this; it is true while a positive count is shown.
    private var isCountdown = false

    override fun initUI() {
        etMobile.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                btnRegister.isEnabled = canRegister()
                // The link needs at least 11 characters, and a null editable counts as length 0,
                // so a 10-digit number keeps it disabled; during a countdown it stays disabled
                // whatever is typed.
                tvGetCode.isEnabled = if (isCountdown) false else (s?.length ?: 0) >= 11
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        etVerifyCode.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                btnRegister.isEnabled = canRegister()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        etPassword.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                btnRegister.isEnabled = canRegister()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        etPasswordAgain.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                btnRegister.isEnabled = canRegister()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        tvGetCode.setOnClickListener {
            // The number is sent as typed; whether the link is clickable is left to the mobile
            // watcher and the countdown observer.
            viewModel.value.sendCode(etMobile.text.toString())
        }
        ivPasswordVisible.setOnClickListener {
            // isSelected means the text is currently shown, so a selected icon switches back to
            // masked input and an unselected one reveals it; the flag is flipped afterwards.
            if (it.isSelected) etPassword.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            else etPassword.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            // After the input type changes, the cursor is placed back at the end of the text.
            etPassword.setSelection(etPassword.text?.length ?: 0)
            it.isSelected = !it.isSelected
        }
        ivPasswordVisibleAgain.setOnClickListener {
            // Same toggle for the confirmation field, with its own selected state.
            if (it.isSelected) etPasswordAgain.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            else etPasswordAgain.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            etPasswordAgain.setSelection(etPasswordAgain.text?.length ?: 0)
            it.isSelected = !it.isSelected
        }
        btnRegister.setOnClickListener {
            // TextUtils.equals compares the text contents; on a mismatch a message is shown and
            // nothing is sent.
            if (!TextUtils.equals(etPassword.text, etPasswordAgain.text)) {
                showMessage(getString(R.string.password_compare_failed))
                return@setOnClickListener
            }
            // A missing extra defaults to true, so a launch without it registers.
            if (intent.getBooleanExtra(EXTRA_TYPE, true))
            viewModel.value.register(etMobile.text.toString(), etPassword.text.toString(), etVerifyCode.text.toString())
            else viewModel.value.resetPassword(etMobile.text.toString(), etPassword.text.toString(), etVerifyCode.text.toString())
        }
    }

    override fun initData() {
        // Uses the same default as the submit handler, so the labels and the action always agree.
        val isRegister = intent.getBooleanExtra(EXTRA_TYPE, true)
        tvRegister.text = getString(if (isRegister) R.string.register_account else R.string.reset_password)
        btnRegister.text = getString(if (isRegister) R.string.register else R.string.confirm_change)
    }

    override fun initViewModel() {
        super.initViewModel()
        // Both success signals just close the screen; observe(this) ties each observer to this
        // activity's lifecycle.
        viewModel.value.registerSuccessLiveData.observe(this) {
            finish()
        }
        viewModel.value.resetSuccessLiveData.observe(this) {
            finish()
        }
        viewModel.value.countdownLiveData.observe(this) {
            // A count of 60 shows the resend text with 60 and disables the link, while 0 or null
            // restores the get-code label and enables the link again.
            if (it != null && it > 0) {
                isCountdown = true
                tvGetCode.text = getString(R.string.resend_code_format, it)
                tvGetCode.isEnabled = false
            } else {
                isCountdown = false
                tvGetCode.text = getString(R.string.get_code)
                tvGetCode.isEnabled = true
            }
        }
    }

    // The verify code and both passwords only have to be non-empty, and the mobile number needs at
    // least 11 characters; whether the passwords match is checked only on click.
    private fun canRegister(): Boolean {
        return !etMobile.text.isNullOrEmpty()
                && etMobile.text.length >= 11
                && !etVerifyCode.text.isNullOrEmpty()
                && !etPassword.text.isNullOrEmpty()
                && !etPasswordAgain.text.isNullOrEmpty()
    }

    companion object{
        // true opens the registration screen, false the password reset screen
        private const val EXTRA_TYPE = "type"


        fun register(context: Context) {
            val intent = Intent(context, RegisterActivity::class.java).singleTop().putExtra(EXTRA_TYPE, true)
            // newTask is applied only when the caller is not an Activity, for example an
            // application or service context.
            if (context !is Activity) {
                intent.newTask()
            }
            context.startActivity(intent)
        }

        fun reset(context: Context) {
            // Same launch as register, but false selects the reset title, the confirm button text
            // and resetPassword.
            val intent = Intent(context, RegisterActivity::class.java).singleTop().putExtra(EXTRA_TYPE, false)
            if (context !is Activity) {
                intent.newTask()
            }
            context.startActivity(intent)
        }
    }
}
