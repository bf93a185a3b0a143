/*
 * Plain mutable holder of a room, its user, the viewer's role code, and several status flags and
 * counters, each with a null, zero or false default.
 */
package com.lorlara.dolphin.entity.room

/**
 * A plain class, not a data class, so two instances compare equal only when they are the same
 * object.
 */
class RoomInfo(
    var official_notify: String? = null,
    var room: Room? = null,
    //身份角色，0为普通用户，1 管理员，2直播 3 麦上
    var role: Int = 0,
    var user: UserInfo? = null,
    var rtmp_task: Boolean = false, // 是否开启rtmp推流
    var master_is_online: Boolean = false, // 是否开播
    var is_follow: Boolean = false,
    var match_status: Int = 0,
    var match_time: Int = 0,
    var isAttendance: Boolean = false,
    var roomMsgSize: Int = 0,
    var roomMikeNo: String? = null,
    var toTime: Long = 0,
    var isMicrophoneMute: Boolean = false
)
