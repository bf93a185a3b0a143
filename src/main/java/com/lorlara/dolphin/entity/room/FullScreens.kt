package com.lorlara.dolphin.entity.room

/**
 * A full-screen room notice: type 35 is a big gift in this room, 45 a server-wide one.
 */
class FullScreens(var type: Int, var image: String?)
