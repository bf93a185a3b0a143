/*
 * Holds a non-null member list; FamilyMemberList's equivalent field may be null.
 */
package com.lorlara.dolphin.entity.mine

data class FamilyMemberData(
    val member: List<MemberList>
)
