/*
 * Holds one room message as a mutable data class whose fields are mostly nullable strings, so any
 * subset may be filled. The secondary constructor fills only content, image, nick and sender id.
 * It implements MultiItemEntity, which exposes type as the item type for a multi-type list
 * adapter. Because createTime is declared in the class body and not in the primary constructor,
 * equals, hashCode, copy and toString ignore it.
 */
package com.lorlara.dolphin.entity.room

import com.chad.library.adapter.base.entity.MultiItemEntity

data class RoomMessage(
    var type: Int = 0,
    var from_id: String? = null,
    var wealth_level: String? = null,
    var wealth_img: String? = null,
    var charm_level: String? = null,
    var charm_img: String? = null,
    var content: String? = null,
    var fromNick: String? = null,
    var giftUrl: String? = null,
    var gift_num: String? = null,
    var from_name: String? = null,
    var to_name: String? = null,
    var send_time: String? = null,
    var sex: String? = null,
    var age: String? = null,
    var avatar: String? = null,
    var user_id: String? = null,
    var wy_room_id: String? = null,
    var to_id: String? = null,
    var master_name: String? = null,
    var msg: String? = null,
    var gift_name: String? = null,
    var uid: String? = null,
    var master_id: String? = null,
    var user_name: String? = null,
    var is_flower: Boolean = false,
    var flower_is_vip: Boolean = false,
    var image_type: String? = null,
    var from_mike_no: Int? = null,
    var mike_no: Int? = null,
    var image: String? = null,
    var gif: String? = null
) : MultiItemEntity {
    /** A chat line: content, picture (avatar or gift image), sender nick and sender account. */
    constructor(content: String?, img: String?, fromNick: String? = null, from_id: String? = null) :
        this(content = content, image = img, fromNick = fromNick, from_id = from_id)

    /** Send time in milliseconds, used to order history. */
    var createTime: Long = 0

    fun isMan(): Boolean {
        // Matches only the exact, case-sensitive string "mole"; a null or any other sex value
        // returns false.
        return sex == "mole"
    }

    override val itemType: Int
        get() {
        // Returns type unchanged, so a message built without setting type reports 0.
        return type
    }
}
