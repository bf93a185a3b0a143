/*
 * Holds level progress numbers such as gaps, percent, rank and next, nested in FamilyRankData.
 */
package com.lorlara.dolphin.entity.mine

data class FamilyLevel(
    val first_gap: Int,
    val influence: String,
    val last_gap: Int,
    val level: Int,
    val next: String,
    val percent: Int,
    val rank: Int,
    val water_hall: Int
)
