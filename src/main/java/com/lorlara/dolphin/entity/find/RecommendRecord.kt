/*
 * Describes one recommendation of a room, with its user, room code, time span, status, date, funds
 * and heat.
 */
package com.lorlara.dolphin.entity.find

import com.lorlara.dolphin.entity.home.UserInfo
import com.lorlara.dolphin.entity.room.Room
import com.lorlara.dolphin.entity.room.RoomCode

/**
 * Every field defaults to null, so a record can be built with no arguments.
 */
data class RecommendRecord(
    val uid: String? = null,
    val wy_room_id: String? = null,
    val start_time: String? = null,
    val end_time: String? = null,
    val status: String? = null,
    val date: String? = null,
    val user: UserInfo? = null,
    val room_code: RoomCode? = null,
    val room: Room? = null,
    val room_funds: String? = null,
    val heat: String? = null
)
