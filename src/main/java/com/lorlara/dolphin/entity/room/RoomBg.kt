package com.lorlara.dolphin.entity.room

/**房间背景
 */
class RoomBg(
    var id: String? = null,
    var image: String? = null,
    var deleted_at: String? = null,
    var sort: String? = null,
)
