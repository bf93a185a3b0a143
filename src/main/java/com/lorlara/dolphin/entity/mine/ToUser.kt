/*
 * Immutable user value with Int user_id and last_wy_room_id, plus nickname, avatar, age and sex.
 */
package com.lorlara.dolphin.entity.mine

data class ToUser(
    val age: Int,
    val avatar: String,
    val last_wy_room_id: Int,
    val nickname: String,
    val sex: Int,
    val user_id: Int
)
