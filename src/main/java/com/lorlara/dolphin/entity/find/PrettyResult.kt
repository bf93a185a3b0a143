package com.lorlara.dolphin.entity.find

/**
 * rank defaults to an empty list but can still be set to null.
 */
data class PrettyResult(
    val rank: List<RankInfo>? = ArrayList(),
    val activity: Behave? = null
)
