package com.lorlara.dolphin.entity.find

/**
 * Description : 周信息
 * @param period 所属时期
 * @param week 上周
 */
data class WeekInfo(
    val period: String? = null,
    val week: String? = null
)
