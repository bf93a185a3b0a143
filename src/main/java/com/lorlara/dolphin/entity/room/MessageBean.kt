package com.lorlara.dolphin.entity.room

/**
 * Description:
 * 消息
 */


class MessageBean(
    var message: MutableList<RoomMessage> = mutableListOf()
)
