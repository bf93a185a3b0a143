package com.lorlara.dolphin.home

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lorlara.common.extension.clearUserInfo
import com.lorlara.common.extension.getUserInfo
import com.lorlara.common.extension.saveUserInfo
import com.lorlara.dolphin.AppTest
import com.lorlara.dolphin.api
import com.lorlara.dolphin.call
import com.lorlara.dolphin.latestToast
import com.lorlara.dolphin.roomOf
import com.lorlara.dolphin.waitUntil
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The room owner gives the room a password. */
fun AppTest.lockRoom(phone: String, password: String) {
    api(phone, "/api/room/update", "wy_room_id" to roomOf(phone), "password" to password)
}

/** The user goes into his own room (it then shows where he is). */
fun AppTest.enterOwnRoom(phone: String) {
    api(phone, "/api/room/joinRoom", "wy_room_id" to roomOf(phone))
}

/** The stored login is away for one tick of the 5-second polls, so each poll's request fails with "请先登录". */
fun failOnePoll() {
    val app = RuntimeEnvironment.getApplication()
    val login = app.getUserInfo()!!
    ShadowToast.reset()
    app.clearUserInfo()
    val back = System.currentTimeMillis() + 5_500
    waitUntil { System.currentTimeMillis() > back }
    assertEquals("请先登录", latestToast())
    app.saveUserInfo(login)
}

/** Registers new users (each gets a room of its own). */
fun AppTest.registerUsers(count: Int) {
    repeat(count) {
        val phone = "139%08d".format(it)
        call("/api/user/sendSms", null, "phone" to phone)
        call("/api/user/register", null, "phone" to phone, "password" to "123456", "code" to server.lastSmsCode(phone)!!)
    }
}

/** The view of a row of a list, once it is laid out. */
fun RecyclerView.rowView(position: Int): View {
    val at = position + (adapter as BaseQuickAdapter<*, *>).headerLayoutCount
    var holder: RecyclerView.ViewHolder? = null
    waitUntil {
        // Lets the frames run that lay the list out (the paused looper's clock does not move by itself).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        holder = findViewHolderForAdapterPosition(at)
        holder != null
    }
    return holder!!.itemView
}

/** Taps a row of a list, or one of its views. */
fun RecyclerView.tapRow(position: Int, viewId: Int? = null) {
    val row = rowView(position)
    (viewId?.let { row.findViewById<View>(it) } ?: row).performClick()
}
