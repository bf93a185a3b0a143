/*
 * Wraps a single LevelData payload in a response type that extends BaseResponse.
 */
package com.lorlara.dolphin.entity.mine

import com.lorlara.common.network.base.BaseResponse

data class LevelList(
    val data: LevelData
) : BaseResponse()
