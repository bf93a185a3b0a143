package com.lorlara.dolphin

import com.lorlara.dolphin.ui.login.LoginActivity
import com.lorlara.dolphin.ui.login.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {

    @Test
    fun `a first start with no stored login ends on login with the agreement popup`() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = nextStarted(splash)
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        launch(next)
        waitUntil { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.isShowing == true }
    }
}
