/*
 * Holds three nullable string values: room funds, recommend and rating.
 */
package com.lorlara.dolphin.entity.find

data class RecommendIndex(
    val room_funds: String? = null,
    val recommend: String? = null,
    val rating: String? = null
)
