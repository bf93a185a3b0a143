/*
 * Runs the password login screen and links to registration, password reset, the agreement web page
 * and WeChat login. Text watchers and the agreement toggle recompute canLogin, so the login button
 * is enabled only for a mobile of at least 11 characters, a non-empty password and an accepted
 * agreement. The button passes both fields to LoginViewModel.login, and initViewModel reacts to
 * its success LiveData by routing to HomeActivity or UploadAvatarActivity. initData pre-selects
 * the agreement and requests the agreement HTML, which is shown in a popup until the AGREE
 * preference is true.
 */
package com.lorlara.dolphin.ui.login

import android.content.Intent
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import androidx.activity.viewModels
import com.blankj.utilcode.util.SPUtils
import com.lorlara.common.base.Application
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.extension.clearRoomInfo
import com.lorlara.common.extension.getUserInfo
import com.lorlara.common.extension.loadRoundImage
import com.lorlara.common.extension.singleTop
import com.lorlara.common.utils.ThirdLoginUtils
import com.lorlara.dolphin.R
import com.lorlara.dolphin.popup.UserAgreementPopup
import com.lorlara.dolphin.ui.home.HomeActivity
import com.lorlara.dolphin.viewmodel.LoginViewModel
import kotlinx.android.synthetic.main.activity_login.*
import razerdp.util.KeyboardUtils

class LoginActivity : ViewModelActivity<LoginViewModel>(R.layout.activity_login) {

    override val viewModel: Lazy<LoginViewModel> = viewModels<LoginViewModel>()

    override fun initUI() {

        // Both fields use the same watcher logic, so the button state follows every edit.
        etMobile.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                btnLogin.isEnabled = canLogin()
            }
        })

        etPassword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                btnLogin.isEnabled = canLogin()
            }
        })

        // isSelected records whether the password is currently shown; the input type is chosen
        // from that old state before the flag flips.
        ivPasswordVisible.setOnClickListener {
            if (it.isSelected) {
                etPassword.inputType = InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
            } else {
                etPassword.inputType = InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT
            }
            // Places the cursor at the end of the text after the input type changes, using 0 when
            // the text is null.
            etPassword.setSelection(etPassword.text?.length ?: 0)
            it.isSelected = !it.isSelected
        }

        viewAgreement.setOnClickListener {
            // Toggles acceptance of the agreement, which canLogin requires.
            it.isSelected = !it.isSelected
            btnLogin.isEnabled = canLogin()
        }

        btnLogin.setOnClickListener {
            // Hides the soft keyboard before the login request is sent.
            KeyboardUtils.close(this)
            viewModel.value.login(etMobile.text.toString(), etPassword.text.toString())
        }

        tvRegister.setOnClickListener {
            RegisterActivity.register(this)
        }

        tvForgetPassword.setOnClickListener {
            RegisterActivity.reset(this)
        }

        tvUserAgreement.setOnClickListener {
            WebViewActivity.start(this, WebViewActivity.Type.AGREEMENT.type)
        }

        ivWechat.setOnClickListener {
            // WeChat login does not check canLogin, but it still needs the agreement accepted.
            if (viewAgreement.isSelected) {
                ThirdLoginUtils.wxLogin(this)
            } else {
                showMessage(getString(R.string.please_agree_agreement))
            }
        }

        ivLoginLogo.loadRoundImage(R.mipmap.ic_launcher)
    }

    override fun initData() {
        // The agreement starts accepted, so at first only the mobile and password fields control
        // the button.
        viewAgreement.isSelected = true
        viewModel.value.getHtml("user_agreement")
    }

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.loginSuccessLiveData.observe(this) {
            // Only a true value acts; false or null leaves the screen as it is.
            if (it == true) {
                // A true info flag sends the user home, clears stored room info and closes this
                // screen. Otherwise the avatar upload screen opens on top and this screen stays.
                if (getUserInfo(this)?.info == true) {
                    startActivity(Intent(this, HomeActivity::class.java).singleTop())
                    clearRoomInfo(Application.instance)
                    finish()
                } else {
                    startActivity(Intent(this, UploadAvatarActivity::class.java).singleTop())
                }
            }
        }
        viewModel.value.subscribeThirdLogin()

        viewModel.value.htmlLiveData.observe(this) {
            // The popup appears each time the HTML arrives until the AGREE preference is true; a
            // missing preference counts as false.
            if (!SPUtils.getInstance().getBoolean("AGREE", false)) {
                val dialog = UserAgreementPopup(this)
                dialog.showPopupWindow()
                dialog.fillData(it)
            }
        }
    }

    private fun canLogin(): Boolean {
        // Example: a 10-character mobile keeps the button disabled even with a password and the
        // agreement accepted. Only length is checked, not whether the characters are digits.
        return !(etMobile.text.isNullOrEmpty()
                || etMobile.text.length < 11
                || etPassword.text.isNullOrEmpty()
                || !viewAgreement.isSelected)
    }

}
