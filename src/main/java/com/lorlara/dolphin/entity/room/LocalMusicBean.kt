package com.lorlara.dolphin.entity.room

/**
 * A track read from the device's media store.
 */
class LocalMusicBean {
    var id: Long = 0
    var name: String = ""
    var singer: String = ""
    var path: String = ""
    var duration: Int = 0
    var size: Long = 0
    var albumId: Long = 0
}
