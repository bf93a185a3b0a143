package com.lorlara.dolphin.entity.room

/**
 * Description:
 * 是否有密码
 */


/**
 * is_password    是否有密码 true是 false否
wy_room_id    房间id
 */
data class IsPassword(
    var is_password: Boolean = false,
    var wy_room_id: String? = null,
)
