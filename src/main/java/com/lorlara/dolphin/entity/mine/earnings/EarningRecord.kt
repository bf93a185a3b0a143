/*
 * Pairs price with add_time, and keeps both as nullable strings rather than numbers.
 */
package com.lorlara.dolphin.entity.mine.earnings

data class EarningRecord(
    val price: String? = null,
    val add_time: String? = null
)
