/*
 * Profile details for one member that nest a MemberCode and a MemberRoom, with age, id and sex
 * kept as strings.
 */
package com.lorlara.dolphin.entity.mine

data class MemberUserInfo(
    val age: String,
    val avatar: String,
    val code: MemberCode,
    val id: String,
    val name: String,
    val room: MemberRoom,
    val sex: String,
    val sign: String
)
