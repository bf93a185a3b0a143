/*
 * Mutable holder of a mode's name, tips and type, each defaulting to null.
 */
package com.lorlara.dolphin.entity.room

class RoomModel(
    var modeName: String? = null,
    var modeTips: String? = null,
    var type: String? = null,
)
