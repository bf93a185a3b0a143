/*
 * Extends BaseResponse and adds a list of FansData entries.
 */
package com.lorlara.dolphin.entity.mine

import com.lorlara.common.network.base.BaseResponse

data class FansList(
    val data: List<FansData>
) : BaseResponse()
