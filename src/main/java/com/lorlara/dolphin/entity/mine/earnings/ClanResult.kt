/*
 * Wraps a nullable list of ClanRecord under the field named record.
 */
package com.lorlara.dolphin.entity.mine.earnings

data class ClanResult(
    val record: List<ClanRecord>? = null
)
