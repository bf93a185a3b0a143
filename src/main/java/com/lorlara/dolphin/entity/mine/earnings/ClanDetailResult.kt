/*
 * Wraps a nullable list of ClanDetail, so a null list and an empty list are separate states.
 */
package com.lorlara.dolphin.entity.mine.earnings

data class ClanDetailResult(
    val list: List<ClanDetail>? = null,
)
