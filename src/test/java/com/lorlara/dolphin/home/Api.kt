package com.lorlara.dolphin.home

import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lorlara.dolphin.AppTest
import com.lorlara.dolphin.waitUntil
import org.robolectric.Shadows.shadowOf
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration

/** Posts a form to the backend replacement as another user's own client would; its reply. */
fun AppTest.post(path: String, token: String?, vararg fields: Pair<String, Any>): JsonObject {
    val conn = URL(server.baseUrl() + path).openConnection() as HttpURLConnection
    conn.requestMethod = "POST"
    conn.doOutput = true
    token?.let { conn.setRequestProperty("Authorization", "Bearer $it") }
    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
    val body = fields.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v.toString(), "UTF-8") }
    conn.outputStream.use { it.write(body.toByteArray()) }
    return conn.inputStream.use { JsonParser.parseReader(InputStreamReader(it, Charsets.UTF_8)).asJsonObject }
}

/** Another user's login reply data (user, room, chat rooms). */
fun AppTest.loginOf(phone: String): JsonObject =
    post("/api/user/login", null, "phone" to phone, "password" to "123456").getAsJsonObject("data")

fun AppTest.tokenOf(phone: String): String = loginOf(phone).getAsJsonObject("user").get("api_token").asString

fun AppTest.roomOf(phone: String): String = loginOf(phone).getAsJsonObject("room").get("wy_room_id").asString

/** The room owner gives the room a password. */
fun AppTest.lockRoom(phone: String, password: String) {
    post("/api/room/update", tokenOf(phone), "wy_room_id" to roomOf(phone), "password" to password)
}

/** The user goes into his own room (it then shows where he is). */
fun AppTest.enterOwnRoom(phone: String) {
    post("/api/room/joinRoom", tokenOf(phone), "wy_room_id" to roomOf(phone))
}

/** Registers new users (each gets a room of its own). */
fun AppTest.registerUsers(count: Int) {
    repeat(count) {
        val phone = "139%08d".format(it)
        post("/api/user/sendSms", null, "phone" to phone)
        post("/api/user/register", null, "phone" to phone, "password" to "123456", "code" to server.lastSmsCode(phone))
    }
}

/** The rows a list shows. */
@Suppress("UNCHECKED_CAST")
fun <T> RecyclerView.rows(): List<T> = (adapter as BaseQuickAdapter<T, *>).data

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
