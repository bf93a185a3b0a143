package com.lorlara.dolphin.entity.room

/**房间
 */
data class Room(
    var id: String? = null,
    var wy_room_id: String? = null,
    var uid: String? = null,
    var name: String? = null,
    var tag_id: String? = null,
    var bgi_id: String? = null,
    var password: String? = null,
    var mode: String? = null,
    var is_gold: String? = null,
    var is_chat: String? = null,
    var creator: String? = null,
    var topic: String? = null,
    var rating: String? = null,
    var funds: String? = null,
    var heat: String? = null,
    var welcome: String? = null,
    var is_apply: String? = null,
    var cid: String? = null,
    var push_url: String? = null,
    var rtmp_pull_url: String? = null,
    var task_id: String? = null,
    var created_at: String? = null,
    var updated_at: String? = null,
    var top: String? = null,
    var virtual_heat: String? = null,
    var is_room_charm: String? = null,
    var room_charm_type: String? = null,
    var brand_id: String? = null,
    var background_img: String? = null,
    var room_code: RoomCode? = null,
    var avatar: String? = null,
    var tag_name: TagName? = null,
    var bgi: Bgi? = null
)
