package com.lorlara.dolphin.entity.mine

import com.lorlara.common.network.base.BaseResponse

//我的家族
data class FamilyInfo(
    val data: FamilyInfoData
): BaseResponse()
