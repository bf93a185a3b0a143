package com.lorlara.dolphin.entity.find

/**
 * Description : 上周用户魅力值
 */
data class WeekRankResult(
    val rank: List<RankInfo>? = ArrayList()
)
