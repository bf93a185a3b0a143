/*
 * Combines two mutable FamilyExplain lists with one FamilyLevel object.
 */
package com.lorlara.dolphin.entity.mine

data class FamilyRankData(
    val explain1: ArrayList<FamilyExplain>,
    val explain2: ArrayList<FamilyExplain>,
    val level: FamilyLevel
)
