package com.lorlara.dolphin.room

import android.view.View
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lorlara.dolphin.AppTest
import com.lorlara.dolphin.entity.home.HomeRoom
import com.lorlara.dolphin.R
import com.lorlara.dolphin.launch
import com.lorlara.dolphin.nextStarted
import com.lorlara.dolphin.ui.home.HomeActivity
import com.lorlara.dolphin.ui.room.AnchorRoomActivity
import com.lorlara.dolphin.ui.room.AnchorRoomFragment
import com.lorlara.dolphin.waitUntil
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.robolectric.Robolectric
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Seed users (catalogue.json): each owns one room. */
const val OWNER = "13800000000"   // 小海豚, id 1001, room 小海豚的电台
const val GUEST = "13800000003"   // 老王, id 1004

/** Signs in and opens the home screen, as after a login. */
fun AppTest.openHome(phone: String): HomeActivity {
    signIn(phone)
    return Robolectric.buildActivity(HomeActivity::class.java).setup().get()
}

/** Signs in, opens Mine and taps "my room". */
fun AppTest.enterMyRoom(phone: String = OWNER): AnchorRoomActivity {
    val home = openHome(phone)
    home.findViewById<View>(R.id.tabMine).performClick()
    waitUntil { home.findViewById<TextView>(R.id.tvUserName)?.text?.isNotEmpty() == true }
    home.findViewById<View>(R.id.myRoom).performClick()
    return joined(launch(nextStarted(home)) as AnchorRoomActivity)
}

/** Signs in and taps the room called [name] in the home screen's room list. */
fun AppTest.enterRoomFromHome(phone: String, name: String): AnchorRoomActivity {
    val home = openHome(phone)
    tapRoom(home, name)
    return joined(launch(nextStarted(home)) as AnchorRoomActivity)
}

/** Taps the home list's room called [name]. */
fun tapRoom(home: HomeActivity, name: String) {
    val list = home.findViewById<RecyclerView>(R.id.rvRoom)
    val adapter = list.adapter as BaseQuickAdapter<HomeRoom, *>
    var holder: RecyclerView.ViewHolder? = null
    waitUntil {
        val at = adapter.data.indexOfFirst { it.name == name } + adapter.headerLayoutCount
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 8000)
        holder = if (at < adapter.headerLayoutCount) null else list.findViewHolderForAdapterPosition(at)
        holder != null
    }
    holder!!.itemView.performClick()
}

/** Waits until the room's join data has arrived (the room name is shown). */
fun joined(room: AnchorRoomActivity): AnchorRoomActivity {
    waitUntil { room.findViewById<TextView>(R.id.tvRoomName).text.isNotEmpty() }
    return room
}

val AnchorRoomActivity.fragment: AnchorRoomFragment get() = anchorRoomFragment

fun AnchorRoomActivity.view(id: Int): View = anchorRoomFragment.requireView().findViewById(id)

/** The seat view of seat [no] (1..8) in the seat grid. */
fun AnchorRoomActivity.seat(no: Int): View {
    val grid = view(R.id.rvPit) as RecyclerView
    return grid.findViewHolderForAdapterPosition(no - 1)!!.itemView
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

/**
 * Calls the backend replacement as [phone]'s own client would (another user acting, or reading the
 * server's state): GET when [get], else a form POST. Returns the reply's JSON.
 */
fun AppTest.api(phone: String, path: String, vararg form: Pair<String, String>, get: Boolean = false): JsonObject {
    fun call(path: String, token: String?, form: Array<out Pair<String, String>>, get: Boolean): JsonObject {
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
    val login = call("/api/user/login", null, arrayOf("phone" to phone, "password" to "123456"), false)
    val token = login.getAsJsonObject("data").getAsJsonObject("user").get("api_token").asString
    return call(path, token, form, get)
}
