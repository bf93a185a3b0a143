package com.lorlara.dolphin.entity.room

/**
 * Description:
 * 上麦状态实体
 */


class MikeStatus(
    var id: String? = null,
    var wy_room_id: String? = null,
    var status: Int = 0,
    var mike_no: String? = null,
    var uid: String? = null,
    var sex: String? = null,
    var choose_no: String? = null,
    var match_status: String? = null,
    var is_heart: String? = null,
    var user: SeatUser? = null,
    val love_value: Int = 0
)
