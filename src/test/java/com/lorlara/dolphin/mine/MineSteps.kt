package com.lorlara.dolphin.mine

import android.app.Activity
import android.widget.TextView
import com.lorlara.dolphin.AppTest
import com.lorlara.dolphin.R
import com.lorlara.dolphin.entity.home.MineInfo
import com.lorlara.dolphin.launch
import com.lorlara.dolphin.login.tap
import com.lorlara.dolphin.nextStarted
import com.lorlara.dolphin.openHome
import com.lorlara.dolphin.ui.home.HomeActivity
import com.lorlara.dolphin.viewmodel.MineViewModel
import com.lorlara.dolphin.waitUntil

/** Signs in and opens Home's Mine tab, once it shows the profile. */
fun AppTest.mineTab(phone: String = "13800000000"): HomeActivity {
    val home = openHome(phone)
    home.tap(R.id.tabMine)
    waitUntil { home.findViewById<TextView>(R.id.tvUserName)?.text?.isNotEmpty() == true }
    return home
}

/** My profile as the server now has it, read through the app's view model. */
fun myProfile(): MineInfo = MineViewModel().run {
    mineInfo()
    waitUntil { mineInfoLiveData.value != null }
    mineInfoLiveData.value!!
}

/** Taps the view and starts the screen it opened, as Android would. */
fun Activity.open(id: Int): Activity {
    tap(id)
    return launch(nextStarted(this))
}
