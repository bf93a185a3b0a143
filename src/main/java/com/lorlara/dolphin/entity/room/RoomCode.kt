package com.lorlara.dolphin.entity.room

/**
 * 房间状态---不包括麦序
 */
data class RoomCode(
    var id: String? = null,  //房间id
    var code: String? = null,  //房间号
    var uid: String? = null,  //用户id
    var is_use: String? = null, //1离开房间6进入房间
    var is_vip: String? = null,  //是否是VIP
    var is_admin: String? = null //管理员
)
