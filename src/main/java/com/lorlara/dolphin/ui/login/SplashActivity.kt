/*
 * Shows the splash layout, then routes the user once the base view model's countdown reports a
 * negative value. Stored user info decides the target: home when its info flag is true, otherwise
 * login, with stale user info cleared first. Each countdown emission starts its own delayed check.
 */
package com.lorlara.dolphin.ui.login

import android.content.Intent
import androidx.activity.viewModels
import com.lorlara.common.base.Application
import com.lorlara.common.base.BaseViewModel
import com.lorlara.common.base.ViewModelActivity
import com.lorlara.common.extension.clearRoomInfo
import com.lorlara.common.extension.clearUserInfo
import com.lorlara.common.extension.getUserInfo
import com.lorlara.dolphin.R
import com.lorlara.dolphin.ui.home.HomeActivity

class SplashActivity : ViewModelActivity<BaseViewModel>(R.layout.activity_splash) {

    override val viewModel: Lazy<BaseViewModel> = viewModels()

    override fun initData() {
        viewModel.value.countdownStart(0)
    }

    override fun initViewModel() {
        super.initViewModel()
        viewModel.value.countdownLiveData.observe(this) {
            // Keep the splash screen up for two seconds before routing
            Thread {
                Thread.sleep(2000)
                runOnUiThread {
                    if (it < 0) {
                        // The else branch covers both false and null flags, and missing user info
                        // goes straight to login.
                        getUserInfo()?.let { userInfo ->
                            if (userInfo.info == true) {
                                startActivity(Intent(this, HomeActivity::class.java))
                                Application.instance.clearRoomInfo()
                            } else {
                                clearUserInfo()
                                startActivity(Intent(this, LoginActivity::class.java))
                            }
                        } ?: startActivity(Intent(this, LoginActivity::class.java))
                        // Finishing removes the splash from the back stack, so Back does not
                        // return to it.
                        finish()
                    }
                }
            }.start()
        }
    }
}
