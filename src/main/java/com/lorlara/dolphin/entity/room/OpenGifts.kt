package com.lorlara.dolphin.entity.room

/**
 * As a data class, two gifts are equal only when id, name, image and count all match.
 */
data class OpenGifts(
    var id: String? = null,   //礼物id
    var name: String? = null,  //礼物名称
    var image: String? = null,  //礼物图标
    var count: String? = null  //礼物数量
)
