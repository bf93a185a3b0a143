package com.lorlara.dolphin.entity.find

import com.lorlara.dolphin.entity.home.Gift

/**
 * Description : 上周礼物
 * @param gift 周礼物信息列表
 * @param week_start 上周时间信息
 */
data class WeekGiftResult(
    val gift: List<Gift>? = ArrayList(),
    val week_start: WeekInfo? = null
)
