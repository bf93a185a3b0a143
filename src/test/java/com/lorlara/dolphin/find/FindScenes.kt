package com.lorlara.dolphin.find

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.widget.PopupWindow
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.lorlara.dolphin.AppTest
import com.lorlara.dolphin.R
import com.lorlara.dolphin.allFragments
import com.lorlara.dolphin.ui.find.FindFragment
import com.lorlara.dolphin.latestToast
import com.lorlara.dolphin.openHome
import com.lorlara.dolphin.waitUntil
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Signs in and opens the Find tab of the home screen, as a user taps it. */
fun AppTest.openFind(phone: String = "13800000000"): FindFragment {
    // The manifest's provider that gives BasePopup the application (the city picker's data reads
    // it); Android creates it at start, Robolectric does not.
    Robolectric.setupContentProvider(razerdp.basepopup.BasePopupInitializer::class.java)
    val home = openHome(phone)
    home.findViewById<View>(R.id.tabFind).performClick()
    var find: FindFragment? = null
    waitUntil { home.supportFragmentManager.fragments.filterIsInstance<FindFragment>().firstOrNull()?.also { find = it }?.view != null }
    return find!!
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
    check(autoRefresh() && state != RefreshState.None)
    waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); state == RefreshState.None }
}

/** Taps a button of the dialog (its click arrives through the main looper). */
fun android.app.AlertDialog.tap(which: Int) {
    getButton(which).performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/** Waits, as the clock runs on, until the popup has closed (BasePopup animates it out). */
fun PopupWindow.waitClosed() = waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); !isShowing }

/** Waits for the toast, telling the latest one if it does not come. */
fun waitToast(text: String) = try {
    waitUntil { latestToast() == text }
} catch (e: IllegalStateException) {
    throw AssertionError("expected toast \"$text\", latest was \"${latestToast()}\"")
}

/** Grants the permissions up front, as a user who allowed them before. */
fun grant(vararg permissions: String) = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)

private var answered: org.robolectric.shadows.ShadowActivity.PermissionsRequest? = null

/** Answers the permission request that the activity makes next, as the system dialog would. */
fun answerPermissions(activity: Activity, granted: Boolean) {
    lateinit var request: org.robolectric.shadows.ShadowActivity.PermissionsRequest
    waitUntil { shadowOf(activity).lastRequestedPermission?.takeIf { it !== answered }?.also { request = it } != null }
    answered = request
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
