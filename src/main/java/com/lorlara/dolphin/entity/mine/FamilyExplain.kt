/*
 * Holds one level's exp and water_hall values, listed within FamilyRankData.
 */
package com.lorlara.dolphin.entity.mine

data class FamilyExplain(
    val exp: Int,
    val level: Int,
    val water_hall: Int
)
