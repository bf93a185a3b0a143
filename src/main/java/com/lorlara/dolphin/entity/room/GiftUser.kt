package com.lorlara.dolphin.entity.room

/**
 * Description:
 * 礼物和麦序
 */


data class GiftUser(
    var gift: MutableList<Gift> = mutableListOf(),
    var user: MutableList<MikeUser> = mutableListOf()
)
