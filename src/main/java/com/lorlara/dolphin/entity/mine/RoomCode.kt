/*
 * Immutable value of five Int fields, nested in SendRecordData; data-class equality compares all
 * five.
 */
package com.lorlara.dolphin.entity.mine

data class RoomCode(
    val code: Int,
    val id: Int,
    val is_use: Int,
    val is_vip: Int,
    val uid: Int
)
