package com.lorlara.dolphin.entity.home

/**
 * 房间信息
 */
data class MineRoom(
    val id: String? = null,
    val uid: String? = null,    // 用户 id
    val wy_room_id: String? = null  // 网易云房间 id
)
