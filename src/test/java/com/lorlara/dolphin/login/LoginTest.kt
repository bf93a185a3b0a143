/*
 * Covers phone login, registration, password reset, the agreement popup, the splash decision and
 * WeChat login, against the stub server and NimCloud. It also covers the two ways a login ends:
 * logout and an IM kick-out. Screens are built with Robolectric and views are clicked directly;
 * the next screen comes from the intent recorded by nextStarted and is started with launch when a
 * test goes on. The private login helper only fills and submits the form, so callers must wait for
 * or read its outcome. fillRegister shares the SMS-code steps between register and reset. Stored
 * state is read back through getUserInfo and getRoomInfo.
 */
package com.lorlara.dolphin.login

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.lorlara.common.extension.getRoomInfo
import com.lorlara.common.extension.getUserInfo
import com.lorlara.common.extension.saveRoomInfo
import com.lorlara.common.bus.RxBus
import com.lorlara.common.extension.saveUserInfo
import com.lorlara.common.utils.ThirdLoginEvent
import com.lorlara.dolphin.AppTest
import com.lorlara.dolphin.R
import com.lorlara.dolphin.click
import com.lorlara.dolphin.entity.room.RoomInfo
import com.lorlara.dolphin.latestToast
import com.lorlara.dolphin.launch
import com.lorlara.dolphin.nextStarted
import com.lorlara.dolphin.openHome
import com.lorlara.dolphin.type
import com.lorlara.dolphin.ui.home.HomeActivity
import com.lorlara.dolphin.ui.login.LoginActivity
import com.lorlara.dolphin.ui.login.RegisterActivity
import com.lorlara.dolphin.ui.login.SplashActivity
import com.lorlara.dolphin.ui.login.UploadAvatarActivity
import com.lorlara.dolphin.ui.mine.SettingActivity
import com.lorlara.dolphin.waitUntil
import com.netease.nimlib.sdk.StatusCode
import com.netease.nimlib.standin.NimCloud
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout

class LoginTest : AppTest() {

    /**
     * A getter, so each use fetches the current application from Robolectric.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    private fun login(phone: String, password: String): LoginActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.etMobile).setText(phone)
        activity.findViewById<EditText>(R.id.etPassword).setText(password)
        activity.findViewById<android.view.View>(R.id.btnLogin).performClick()
        // This returns right after the click while the request is still pending, so callers poll a
        // toast or read nextStarted.
        return activity
    }

    /** Opens the register or reset screen from login and fills it with a fresh SMS code. */
    private fun fillRegister(from: Int, phone: String, password: String, again: String = password): Activity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.click(from)
        val screen = launch(nextStarted(login))
        screen.type(R.id.etMobile, phone)
        screen.click(R.id.tvGetCode)
        // The test waits for both the server's code for this phone and the disabled button, so the
        // countdown has begun before its text is checked.
        waitUntil { server.lastSmsCode(phone) != null && !screen.findViewById<View>(R.id.tvGetCode).isEnabled }
        assertTrue(screen.findViewById<TextView>(R.id.tvGetCode).text.endsWith("s后重新获取"))
        // The code typed is the one the stub server recorded for this phone, so no fixed code is
        // assumed.
        screen.type(R.id.etVerifyCode, server.lastSmsCode(phone)!!)
        screen.type(R.id.etPassword, password)
        screen.type(R.id.etPasswordAgain, again)
        return screen
    }

    @Test
    fun `a registered user logs in and lands on home`() {
        val activity = login("13800000000", "123456")
        assertEquals(HomeActivity::class.java.name, nextStarted(activity).component?.className)
        assertEquals("1001", activity.getUserInfo()?.user?.id)
        assertEquals("1001", NimCloud.currentAccount())
        for (room in listOf("900000003", "900000002")) {
            // The stored user and the IM account are both 1001, and each of the two chat rooms
            // must then list 1001 as a member.
            waitUntil { NimCloud.chatRoomMembers(room).any { it.account == "1001" } }
        }
    }

    @Test
    fun `a wrong password shows the server's message and stores nothing`() {
        val activity = login("13800000000", "wrong1")
        waitUntil { latestToast() != null }
        // The toast is polled because the answer is asynchronous. getUserInfo staying null shows
        // that a failed login stores nothing.
        assertEquals("手机号或密码错误", latestToast())
        assertNull(activity.getUserInfo())
    }

    @Test
    fun `splash goes home with a completed stored login and wipes one that is not`() {
        signIn()
        val home = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(HomeActivity::class.java.name, nextStarted(home).component?.className)

        // copy(info = false) marks the stored login as not completed. Splash then routes to login
        // and clears that login instead of going home.
        app.saveUserInfo(app.getUserInfo()!!.copy(info = false))
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(LoginActivity::class.java.name, nextStarted(splash).component?.className)
        assertNull(app.getUserInfo())
    }

    @Test
    fun `WeChat login asks for the agreement first, then for the WeChat app`() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.click(R.id.viewAgreement)
        login.click(R.id.ivWechat)
        assertEquals("请先同意用户协议", latestToast())
        login.click(R.id.viewAgreement)
        // Each click on viewAgreement flips the box. In the state after one click WeChat only
        // warns; after the second click it passes that check and stops at the missing WeChat app.
        login.click(R.id.ivWechat)
        assertEquals("请先安装微信", latestToast())
        assertNull(app.getUserInfo())
    }

    @Test
    fun `a closed login screen no longer answers a WeChat sign-in`() {
        val closed = Robolectric.buildActivity(LoginActivity::class.java).setup()
        // The view model is taken before destroy, so its messages can still be read after the
        // screen is gone.
        val logins = closed.get().viewModel.value
        closed.pause().stop().destroy()
        Robolectric.buildActivity(LoginActivity::class.java).setup() // the screen the sign-in starts on
        Thread.sleep(300) // its WeChat subscription is made off the main thread
        RxBus.post(ThirdLoginEvent(true, "wx-code"))
        waitUntil { latestToast() == "暂不支持微信登录，请使用手机号登录" }
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        // The sleep and idle give any late delivery time to reach the destroyed screen, yet its
        // view model must still hold no message.
        assertNull(logins.showMessageLiveData.value)
    }

    @Test
    fun `a new phone registers with the SMS code and its first login asks for the profile`() {
        val register = fillRegister(R.id.tvRegister, "13900000001", "abc123")
        register.click(R.id.btnRegister)
        waitUntil { register.isFinishing }
        // Registering finishes the screen. The first login after it goes to UploadAvatarActivity
        // because the stored info is false.
        assertEquals(UploadAvatarActivity::class.java.name, nextStarted(login("13900000001", "abc123")).component?.className)
        assertEquals(false, app.getUserInfo()?.info)
    }

    @Test
    fun `registering with two different passwords or a wrong code is refused`() {
        val register = fillRegister(R.id.tvRegister, "13900000002", "abc123", "abc124")
        register.click(R.id.btnRegister)
        // This is asserted without waiting, so the mismatch toast is shown within the click
        // itself.
        assertEquals("两次输入的密码不一致", latestToast())
        register.type(R.id.etPasswordAgain, "abc123")
        // Appending 9 makes a code that differs from the server's. That refusal comes back
        // asynchronously and leaves the screen open.
        register.type(R.id.etVerifyCode, server.lastSmsCode("13900000002") + "9")
        register.click(R.id.btnRegister)
        waitUntil { latestToast() == "验证码错误" }
        assertFalse(register.isFinishing)
    }

    @Test
    fun `a forgotten password is reset with an SMS code and the new one logs in`() {
        val reset = fillRegister(R.id.tvForgetPassword, "13800000001", "newpass1")
        // Reset uses the same RegisterActivity (cast below), titled 重置密码.
        assertEquals("重置密码", reset.findViewById<TextView>(R.id.tvRegister).text)
        reset.click(R.id.btnRegister)
        waitUntil { reset.isFinishing }
        assertEquals(true, (reset as RegisterActivity).viewModel.value.resetSuccessLiveData.value)
        assertEquals(HomeActivity::class.java.name, nextStarted(login("13800000001", "newpass1")).component?.className)
    }

    @Test
    fun `the agreement popup stores Agree, Refuse closes login, and the agreement page shows the server's text`() {
        val refused = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // The popup opens by itself as login starts, so it is waited for before any click.
        waitUntil { shadowOf(app).latestPopupWindow?.isShowing == true }
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.tvRefuse).performClick()
        assertTrue(refused.isFinishing)

        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        waitUntil { shadowOf(app).latestPopupWindow?.isShowing == true }
        val popup = shadowOf(app).latestPopupWindow
        popup.contentView.findViewById<View>(R.id.tvAgree).performClick()
        assertTrue(SPUtils.getInstance().getBoolean("AGREE"))
        // Agreeing writes the AGREE flag and hides the popup while the screen keeps running,
        // unlike Refuse above.
        waitUntil { !popup.isShowing }
        assertFalse(login.isFinishing)

        login.click(R.id.tvUserAgreement)
        val page = launch(nextStarted(login))
        val web = page.findViewById<FrameLayout>(R.id.container).getChildAt(0) as WebView
        // The page hands the server's text to the web view through a javascript:callJS( URL, so
        // the last loaded URL carries that text.
        waitUntil { shadowOf(web).lastLoadedUrl.startsWith("javascript:callJS(") }
        assertTrue(shadowOf(web).lastLoadedUrl.contains("欢迎使用本平台语音聊天服务"))
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.settings.mixedContentMode)
        // The bundled local/local.html must define callJS, or the injected call would have nothing
        // to run.
        assertTrue(page.assets.open("local/local.html").reader().readText().contains("function callJS"))
    }

    @Test
    fun `logging out from settings clears the stored user and room and opens login`() {
        signIn()
        // A saved room lets the test prove that logout clears the room as well as the user.
        app.saveRoomInfo(RoomInfo(role = 1))
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.click(R.id.tabMine)
        waitUntil { home.findViewById<View>(R.id.tvSetting)?.isShown == true }
        home.click(R.id.tvSetting)
        val settings = launch(nextStarted(home))
        assertTrue(settings is SettingActivity)
        settings.click(R.id.tvLogout)
        val next = nextStarted(settings)
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        // FLAG_ACTIVITY_CLEAR_TASK drops the old task's screens beneath login.
        assertTrue(next.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertNull(app.getUserInfo())
        assertNull(app.getRoomInfo())
        assertNull(NimCloud.currentAccount())
    }

    @Test
    fun `being kicked out by the IM clears the login and opens login`() {
        openHome()
        NimCloud.kickOut()
        var next: Intent? = null
        // No activity handle is kept here, so the intent is read from the application shadow. It
        // is polled because the kick-out arrives asynchronously.
        waitUntil { shadowOf(app).nextStartedActivity?.also { next = it } != null }
        assertEquals(LoginActivity::class.java.name, next!!.component?.className)
        assertNull(app.getUserInfo())
        assertEquals(StatusCode.KICKOUT, NimCloud.status())
    }
}
