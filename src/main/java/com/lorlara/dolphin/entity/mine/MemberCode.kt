/*
 * Holds a member's code, id and VIP flag, all stored as Int.
 */
package com.lorlara.dolphin.entity.mine

data class MemberCode(
    val code: Int,
    val id: Int,
    val is_vip: Int
)
