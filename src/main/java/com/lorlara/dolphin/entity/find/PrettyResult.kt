/*
 * Carries a RankInfo list, empty by default, and an optional Behave activity.
 */
package com.lorlara.dolphin.entity.find

data class PrettyResult(
    val rank: MutableList<RankInfo>? = ArrayList(),
    val activity: Behave? = null
)
