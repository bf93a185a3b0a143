/*
 * Pairs a numeric id and uid with a room identifier kept as text in wy_room_id.
 */
package com.lorlara.dolphin.entity.mine

data class MemberRoom(
    val id: Int,
    val uid: Int,
    val wy_room_id: String
)
