package com.lorlara.dolphin

import android.app.Activity
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.content.FileProvider
import com.lorlara.dolphin.viewmodel.LoginViewModel
import com.lorlara.stub.server.StubServer
import com.netease.nimlib.standin.NimCloud
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The backend replacement for the tests, started once in-process on a free port of 127.0.0.1,
 * unless dolphin.baseUrl already points the app at one.
 */
object Backend {
    val server: StubServer? by lazy {
        if (System.getProperty("dolphin.baseUrl") != null) null
        else StubServer.start(0).also { System.setProperty("dolphin.baseUrl", it.baseUrl()) }
    }
}

/**
 * A test of the app: a fresh backend replacement for each test, and the in-process IM cleared
 * after it.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: StubServer

    @Before
    fun startBackend() {
        server = StubServer.start(0)
        System.setProperty("dolphin.baseUrl", server.baseUrl())
    }

    /** Creates the manifest's content providers (BasePopup's initializer among them), as Android does at start. */
    @Before
    fun createProviders() {
        val app = RuntimeEnvironment.getApplication()
        // FileProvider keeps its roots in a static cache, which would point at an earlier test's files.
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.set(null, HashMap<String, Any>())
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
    }

    @After
    fun stopBackend() {
        server.stop()
        NimCloud.reset()
    }

    /** Logs in as the app does (server, then IM), leaving the login stored. */
    fun signIn(phone: String = "13800000000", password: String = "123456") {
        val login = LoginViewModel()
        login.login(phone, password)
        waitUntil { login.loginSuccessLiveData.value == true }
    }
}

/** The text of the latest toast the app showed (utilcode's toasts carry it in their own view). */
fun latestToast(): String? = ShadowToast.getTextOfLatestToast()
    ?: (ShadowToast.getLatestToast()?.view?.findViewById<View>(android.R.id.message) as? TextView)?.text?.toString()

/** Runs the main looper until the condition holds; network replies arrive on other threads. */
fun waitUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMillis ms" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/** The activity that this one started next, waited for. */
fun nextStarted(activity: Activity, timeoutMillis: Long = 10_000): Intent {
    var intent: Intent? = null
    waitUntil(timeoutMillis) { shadowOf(activity).nextStartedActivity?.also { intent = it } != null }
    return intent!!
}

/** Starts the activity that the intent names, as Android would. */
@Suppress("UNCHECKED_CAST")
fun launch(intent: Intent): Activity {
    val type = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(type, intent).setup().get()
}
