/*
 * Persists app state in two private SharedPreferences files, storing objects as Gson JSON strings.
 * The USER file holds the login, search history, floating-window flag and settings. The ROOM_ADD
 * file holds the last room's message limit and room info. Writes go through the core-ktx edit
 * block, which applies asynchronously by default. Reads rebuild objects from JSON and return null
 * or a default when a key is missing, and the JvmName variants are static forms that take the
 * Context explicitly.
 */
package com.lorlara.common.extension

import android.content.Context
import androidx.core.content.edit
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lorlara.dolphin.entity.Setting
import com.lorlara.dolphin.entity.home.History
import com.lorlara.dolphin.entity.home.Login
import com.lorlara.dolphin.entity.room.RoomInfo

/**
 * 预存值扩展方法
 */

private const val USER = "user"
/**
 * LOGIN_INFO through SETTING are keys inside the USER file.
 */
private const val LOGIN_INFO = "login"
private const val SHOW_FLOAT = "showFloat"
private const val SEARCH_HISTORY = "history"
private const val SETTING = "setting"
/**
 * ROOM_ADD names the second file; ROOM_MSG and ROOM are keys inside it.
 */
private const val ROOM_ADD = "room_add"
private const val ROOM_MSG = "room_msg"
private const val ROOM = "room"

/**
 * 保存当前登录用户信息
 */
fun Context.saveUserInfo(info: Login) {
    val preferences = getSharedPreferences(USER, Context.MODE_PRIVATE)
    preferences.edit {
        putString(LOGIN_INFO, Gson().toJson(info))
    }
}

/**
 * 获取当前登录用户信息
 */
fun Context.getUserInfo(): Login? {
    val preferences = getSharedPreferences(USER, Context.MODE_PRIVATE)
    val json = preferences.getString(LOGIN_INFO, null)
    // Returns null when no login has been saved.
    return if (json != null) Gson().fromJson(json, Login::class.java) else null
}

@JvmName("getUserInfoOf")
fun getUserInfo(context: Context): Login? = context.getUserInfo()

/**
 * 清除用户登录信息
 */
fun Context.clearUserInfo() {
    val preferences = getSharedPreferences(USER, Context.MODE_PRIVATE)
    preferences.edit {
        // clear() empties the whole USER file, so the search history, the floating-window flag and
        // the settings are erased along with the login.
        clear()
    }
}

/**
 * 保存上次建群时的消息限制
 */
fun Context.saveRoomMsg(limit: Int) {
    val preferences = getSharedPreferences(ROOM_ADD, Context.MODE_PRIVATE)
    preferences.edit {
        putInt(ROOM_MSG, limit)
    }
}

@JvmName("saveRoomMsgOf")
fun saveRoomMsg(context: Context, limit: Int) = context.saveRoomMsg(limit)

/**
 * 获取上次建群时的消息限制
 */
fun Context.getRoomMsg(): Int? {
    val preferences = getSharedPreferences(ROOM_ADD, Context.MODE_PRIVATE)
    // Returns 0, never null, when no limit has been saved.
    return preferences.getInt(ROOM_MSG, 0)
}

@JvmName("getRoomMsgOf")
fun getRoomMsg(context: Context): Int? = context.getRoomMsg()

/**
 * 保存上次创建的群聊信息
 */
fun Context.saveRoomInfo(info: RoomInfo) {
    val preferences = getSharedPreferences(ROOM_ADD, Context.MODE_PRIVATE)
    preferences.edit {
        putString(ROOM, Gson().toJson(info))
    }
}

@JvmName("saveRoomInfoOf")
fun saveRoomInfo(context: Context, info: RoomInfo) = context.saveRoomInfo(info)

/**
 * 获取上次创建的群聊信息
 */
fun Context.getRoomInfo(): RoomInfo? {
    val preferences = getSharedPreferences(ROOM_ADD, Context.MODE_PRIVATE)
    val json = preferences.getString(ROOM, null)
    return if (json != null) Gson().fromJson(json, RoomInfo::class.java) else null
}

@JvmName("getRoomInfoOf")
fun getRoomInfo(context: Context): RoomInfo? = context.getRoomInfo()

/**
 * 清除上次创建的群聊缓存数据
 */
fun Context.clearRoomInfo() {
    val preferences = getSharedPreferences(ROOM_ADD, Context.MODE_PRIVATE)
    preferences.edit {
        // Clearing the ROOM_ADD file removes the saved message limit as well as the room info.
        clear()
    }
}

@JvmName("clearRoomInfoOf")
fun clearRoomInfo(context: Context) = context.clearRoomInfo()

/**
 * 保存搜索记录
 */
fun Context.saveSearchHistory(history: List<History>) {
    val preferences = getSharedPreferences(USER, Context.MODE_PRIVATE)
    preferences.edit {
        putString(SEARCH_HISTORY, Gson().toJson(history))
    }
}

/**
 * 判断是否可以请求悬浮窗权限
 */
fun Context.canRequestFloatPermission(): Boolean {
    val preferences = getSharedPreferences(USER, Context.MODE_PRIVATE)
    // Defaults to true, so requests are allowed until false is stored.
    return preferences.getBoolean(SHOW_FLOAT, true)
}

/**
 * 标记是否可以请求悬浮窗权限
 */
fun Context.setCanRequestFloatPermission(can: Boolean) {
    val preferences = getSharedPreferences(USER, Context.MODE_PRIVATE)
    preferences.edit {
        putBoolean(SHOW_FLOAT, can)
    }
}

/**
 * 获取搜索记录
 */
fun Context.getSearchHistory(): MutableList<History> {
    val preferences = getSharedPreferences(USER, Context.MODE_PRIVATE)
    // A missing entry reads as "[]", which gives an empty list; the TypeToken makes Gson build
    // History elements rather than generic maps.
    val json = preferences.getString(SEARCH_HISTORY, "[]")
    return Gson().fromJson(json, object : TypeToken<List<History>>() {}.type)
}

/**
 * 获取设置信息
 */
fun Context.getSetting(): Setting {
    val preferences = getSharedPreferences(USER, Context.MODE_PRIVATE)
    val json = preferences.getString(SETTING, null)
    // A missing or blank entry yields a fresh Setting() with its default values instead of null.
    return if (json.isNullOrBlank()) Setting() else Gson().fromJson(json, Setting::class.java)
}

/**
 * 保存设置信息
 */
fun Context.saveSetting(setting: Setting) {
    val preferences = getSharedPreferences(USER, Context.MODE_PRIVATE)
    preferences.edit {
        putString(SETTING, Gson().toJson(setting))
    }
}
