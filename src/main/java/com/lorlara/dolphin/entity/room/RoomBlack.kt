package com.lorlara.dolphin.entity.room

/** One row of a room's blacklist: the blocked user, when and why. */
data class RoomBlack(
    var uid: String? = null,
    var created_at: String? = null,
    var reason: String? = null,
    var user: Users? = null
)
