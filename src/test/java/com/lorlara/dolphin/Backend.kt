package com.lorlara.dolphin

import android.app.Activity
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.NumberPicker
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lorlara.common.widget.TitleBar
import com.lorlara.dolphin.ui.home.HomeActivity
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
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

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
        System.setProperty("nim.appServer", server.baseUrl())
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

/** Signs in and opens the home screen, as after a login. */
fun AppTest.openHome(phone: String = "13800000000"): HomeActivity {
    signIn(phone)
    return Robolectric.buildActivity(HomeActivity::class.java).setup().get()
}

/**
 * Calls the backend replacement as a client would, signed in with [token] or not: GET when [get],
 * else a form POST. Returns the reply's JSON.
 */
fun AppTest.call(path: String, token: String?, vararg form: Pair<String, String>, get: Boolean = false): JsonObject {
    val body = form.joinToString("&") { "${it.first}=${URLEncoder.encode(it.second, "UTF-8")}" }
    val url = server.baseUrl() + path + if (get && body.isNotEmpty()) "?$body" else ""
    val c = URL(url).openConnection() as HttpURLConnection
    token?.let { c.setRequestProperty("Authorization", "Bearer $it") }
    if (!get) {
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        c.outputStream.use { it.write(body.toByteArray()) }
    }
    val stream = if (c.responseCode < 400) c.inputStream else c.errorStream
    return JsonParser.parseString(stream.bufferedReader().readText()).asJsonObject
}

/** Calls the backend replacement as [phone]'s own client would (another user acting, or reading the server's state). */
fun AppTest.api(phone: String, path: String, vararg form: Pair<String, String>, get: Boolean = false): JsonObject {
    val login = call("/api/user/login", null, "phone" to phone, "password" to "123456")
    val token = login.getAsJsonObject("data").getAsJsonObject("user").get("api_token").asString
    return call(path, token, *form, get = get)
}

/** The IM id of [phone]'s own room. */
fun AppTest.roomOf(phone: String): String =
    api(phone, "/api/user/login", "phone" to phone, "password" to "123456")
        .getAsJsonObject("data").getAsJsonObject("room").get("wy_room_id").asString

/** [phone]'s diamonds as the server keeps them. */
fun AppTest.diamonds(phone: String): String =
    api(phone, "/api/user/getBasicInfo").getAsJsonObject("data").getAsJsonObject("user").get("diamond").asString

fun Activity.click(id: Int) = findViewById<View>(id).performClick()

fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

fun Activity.list(id: Int): RecyclerView = findViewById(id)

/** The rows a list shows (headers and footers left out). */
@Suppress("UNCHECKED_CAST")
fun <T> RecyclerView.rows(): List<T> = (adapter as BaseQuickAdapter<T, *>).data

/** The view of row [position] (after any header) of a list, laid out first. */
fun RecyclerView.row(position: Int): View {
    val at = position + ((adapter as? BaseQuickAdapter<*, *>)?.headerLayoutCount ?: 0)
    var holder: RecyclerView.ViewHolder? = null
    waitUntil {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 4000)
        holder = findViewHolderForAdapterPosition(at)
        holder != null
    }
    return holder!!.itemView
}

/** The right-hand button of a screen's title bar. */
fun Activity.titleRight(id: Int = R.id.titleBar): View = findViewById<TitleBar>(id).let { bar ->
    (0 until bar.childCount).map { bar.getChildAt(it) }
        .first { (it.layoutParams as FrameLayout.LayoutParams).gravity and Gravity.END == Gravity.END }
}

/** The popup shown last, waited for. */
fun shownPopup(): PopupWindow {
    var popup: PopupWindow? = null
    waitUntil {
        popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        popup?.isShowing == true
    }
    return popup!!
}

fun allFragments(list: List<Fragment>): List<Fragment> = list.flatMap { listOf(it) + allFragments(it.childFragmentManager.fragments) }

/** The wheel columns of a picker dialog's view, in order. */
fun pickers(view: View): List<NumberPicker> = when (view) {
    is NumberPicker -> listOf(view)
    is ViewGroup -> (0 until view.childCount).flatMap { pickers(view.getChildAt(it)) }
    else -> emptyList()
}
