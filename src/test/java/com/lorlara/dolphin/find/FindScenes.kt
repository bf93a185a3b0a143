package com.lorlara.dolphin.find

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.PopupWindow
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lorlara.dolphin.AppTest
import com.lorlara.dolphin.R
import com.lorlara.dolphin.ui.find.FindFragment
import com.lorlara.dolphin.ui.home.HomeActivity
import com.lorlara.dolphin.waitUntil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration

/** Signs in and opens the Find tab of the home screen, as a user taps it. */
fun AppTest.openFind(phone: String = "13800000000"): FindFragment {
    signIn(phone)
    val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    home.findViewById<View>(R.id.tabFind).performClick()
    var find: FindFragment? = null
    waitUntil { home.supportFragmentManager.fragments.filterIsInstance<FindFragment>().firstOrNull()?.also { find = it }?.view != null }
    return find!!
}

/** What another user does, sent straight to the backend replacement (to set a scene). */
class OtherUser(private val baseUrl: String, phone: String) {
    private val token: String =
        call("/api/user/login", listOf("phone" to phone, "password" to "123456"))
            .getAsJsonObject("data").getAsJsonObject("user").get("api_token").asString

    fun post(path: String, vararg params: Pair<String, String>): JsonObject = call(path, params.toList(), token)

    private fun call(path: String, params: List<Pair<String, String>>, token: String? = null): JsonObject {
        val http = URL(baseUrl + path).openConnection() as HttpURLConnection
        http.requestMethod = "POST"
        http.doOutput = true
        token?.let { http.setRequestProperty("Authorization", "Bearer $it") }
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        http.outputStream.use { out ->
            out.write(params.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }.toByteArray())
        }
        return http.inputStream.use { JsonParser.parseString(it.readBytes().toString(Charsets.UTF_8)).asJsonObject }
            .also { check(it.get("code").asInt == 200) { "$path: $it" } }
    }
}

/** The view of row `position` of a list, laid out (scrolled to first). */
fun RecyclerView.row(position: Int): View {
    scrollToPosition(position)
    var view: View? = null
    waitUntil { findViewHolderForAdapterPosition(position)?.itemView?.also { view = it } != null }
    return view!!
}

fun View.click(id: Int) = findViewById<View>(id).performClick()

/** Pulls the list down to refresh and waits until the refresh is over (the clock runs on). */
fun SmartRefreshLayout.pull() {
    autoRefresh()
    waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); state != RefreshState.None }
    waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); state == RefreshState.None }
}

/** The popup shown last (BasePopup's are PopupWindows), once it shows. */
fun shownPopup(): PopupWindow {
    var popup: PopupWindow? = null
    waitUntil { shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow?.takeIf { it.isShowing }?.also { popup = it } != null }
    return popup!!
}

/** Grants the permissions up front, as a user who allowed them before. */
fun grant(vararg permissions: String) = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)

/** Answers the permission request that the activity made last, as the system dialog would. */
fun answerPermissions(activity: Activity, granted: Boolean) {
    lateinit var request: org.robolectric.shadows.ShadowActivity.PermissionsRequest
    waitUntil { shadowOf(activity).lastRequestedPermission?.also { request = it } != null }
    val result = if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        IntArray(request.requestedPermissions.size) { result })
}

/** The fragment of the given type that the activity shows, once its view is made. */
inline fun <reified T : Fragment> FragmentActivity.page(crossinline match: (T) -> Boolean = { true }): T {
    var found: T? = null
    waitUntil {
        found = allFragments(supportFragmentManager.fragments).filterIsInstance<T>().firstOrNull { it.view != null && match(it) }
        found != null
    }
    return found!!
}

fun allFragments(list: List<Fragment>): List<Fragment> = list.flatMap { listOf(it) + allFragments(it.childFragmentManager.fragments) }
