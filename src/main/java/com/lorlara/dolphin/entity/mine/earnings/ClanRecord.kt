/*
 * Pairs an income string with a date string, both null by default.
 */
package com.lorlara.dolphin.entity.mine.earnings

data class ClanRecord(
    val income: String? = null,
    val date: String? = null,
)
