/*
 * Wraps FamilyMemberData as the payload of a BaseResponse subclass.
 */
package com.lorlara.dolphin.entity.mine

import com.lorlara.common.network.base.BaseResponse

data class FamilyMember(
    val data: FamilyMemberData
): BaseResponse()
