/*
 * Record entry nesting a RecipientUser and a RoomCode; add_time is a Long, every other scalar
 * field an Int.
 */
package com.lorlara.dolphin.entity.mine

data class SendRecordData(
    val add_time: Long,
    val code_id: Int,
    val id: Int,
    val recipient_id: Int,
    val recipient_user: RecipientUser,
    val room_code: RoomCode,
    val type: Int,
    val user_id: Int
)
