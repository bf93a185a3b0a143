/*
 * Holds a list of SetMember entries under a member field.
 */
package com.lorlara.dolphin.entity.mine

data class FamilySetData(
    val member: List<SetMember>
)
