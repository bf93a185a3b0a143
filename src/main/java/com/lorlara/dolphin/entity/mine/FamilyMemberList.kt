package com.lorlara.dolphin.entity.mine

//家族成员
data class FamilyMemberList(
    val member:List<MemberList>? = null
)
