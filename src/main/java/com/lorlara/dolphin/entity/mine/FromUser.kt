/*
 * Immutable record of six user fields: integers plus avatar and nickname strings.
 */
package com.lorlara.dolphin.entity.mine

data class FromUser(
    val age: Int,
    val avatar: String,
    val last_wy_room_id: Int,
    val nickname: String,
    val sex: Int,
    val user_id: Int
)
