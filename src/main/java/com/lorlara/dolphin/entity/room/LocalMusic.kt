package com.lorlara.dolphin.entity.room

import org.litepal.crud.LitePalSupport

/**
 * A track found on the device, stored with LitePal. isAdd is "1" once the user added it to the
 * room's music list, "0" before.
 */
class LocalMusic : LitePalSupport() {
    var name: String? = null
    var singer: String? = null
    var path: String? = null
    var duration: Int = 0
    var size: Long = 0
    var albumId: String? = null
    var isAdd: String? = null
}
