/*
 * One member entry in which isEdit is the only mutable field, so it can be toggled in place.
 */
package com.lorlara.dolphin.entity.mine

data class MemberList(
    var isEdit: Boolean,
    val is_online: Int,
    val type: String,
    val user_id: Int,
    val user_info: MemberUserInfo
)
