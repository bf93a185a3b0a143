/*
 * Holds the room values that are nested inside each FansData entry.
 */
package com.lorlara.dolphin.entity.mine

data class FansRoom(
    val id: Int,
    val uid: Int,
    val wy_room_id: String
)
