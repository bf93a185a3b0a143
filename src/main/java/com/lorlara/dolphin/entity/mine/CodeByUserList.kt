package com.lorlara.dolphin.entity.mine

import com.lorlara.common.network.base.BaseResponse

/**
 * 某个用户邀请绑定列表实体类
 * @property data 数据
 */
data class CodeByUserList(
    val data: CodeByUserData
) : BaseResponse()
