/*
 * BaseResponse subtype whose data list of SendRecordData defaults to a new, empty mutable list.
 */
package com.lorlara.dolphin.entity.mine

import com.lorlara.common.network.base.BaseResponse

data class SendRecordList(
    val data: MutableList<SendRecordData> = mutableListOf()
) : BaseResponse()
