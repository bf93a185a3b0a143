package com.lorlara.dolphin.entity.room

/**
 * Description:
 * 跟随她
 */


data class FollowHer(
    var wy_room_id: String? = null
)
