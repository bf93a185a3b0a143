package com.lorlara.common.bus

import com.lorlara.dolphin.entity.find.DynamicInfo

/**
 * A moment changed on its detail page: type 0 = edited, -1 = deleted; position is its row in the list.
 */
data class DynamicEvent(val type: Int, val dynamicInfo: DynamicInfo, val position: Int)
