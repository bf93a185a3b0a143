/*
 * Pairs a family record with a position string; FamilyInfo wraps it.
 */
package com.lorlara.dolphin.entity.mine

import java.io.Serializable

data class FamilyInfoData(
    val family: FamilyData,
    val position: String
): Serializable
