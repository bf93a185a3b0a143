/*
 * Wraps a list of room messages, starting as a fresh empty list for each instance.
 */
package com.lorlara.dolphin.entity.room

data class SaveMsgEntity(
    var saveMsgList: List<RoomMessage> = mutableListOf()
)
