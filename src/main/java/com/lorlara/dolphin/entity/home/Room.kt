/*
 * Pairs two nullable string identifiers, id and wy_room_id, defaulting to null.
 */
package com.lorlara.dolphin.entity.home

data class Room(val id: String? = null, val wy_room_id: String? = null)
