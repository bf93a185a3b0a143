/*
 * Holds one seat occupant's details as nullable strings, each null until set.
 */
package com.lorlara.dolphin.entity.room

data class SeatUser(
    var id: String? = null,
    var name: String? = null,
    var avatar: String? = null,
    var charm: String? = null,
    var is_head: String? = null,
    var sex: String? = null,
)
