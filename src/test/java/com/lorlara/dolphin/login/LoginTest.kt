package com.lorlara.dolphin.login

import android.widget.EditText
import com.lorlara.common.extension.getUserInfo
import com.lorlara.dolphin.AppTest
import com.lorlara.dolphin.R
import com.lorlara.dolphin.latestToast
import com.lorlara.dolphin.nextStarted
import com.lorlara.dolphin.ui.home.HomeActivity
import com.lorlara.dolphin.ui.login.LoginActivity
import com.lorlara.dolphin.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric

class LoginTest : AppTest() {

    private fun login(phone: String, password: String): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.etMobile).setText(phone)
        activity.findViewById<EditText>(R.id.etPassword).setText(password)
        activity.findViewById<android.view.View>(R.id.btnLogin).performClick()
        return activity
    }

    @Test
    fun `a registered user logs in and lands on home`() {
        val activity = login("13800000000", "123456")
        assertEquals(HomeActivity::class.java.name, nextStarted(activity).component?.className)
        assertEquals("1001", activity.getUserInfo()?.user?.id)
    }

    @Test
    fun `a wrong password shows the server's message and stores nothing`() {
        val activity = login("13800000000", "wrong1")
        waitUntil { latestToast() != null }
        assertEquals("手机号或密码错误", latestToast())
        assertNull(activity.getUserInfo())
    }
}
