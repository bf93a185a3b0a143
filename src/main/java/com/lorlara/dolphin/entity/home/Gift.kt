/*
 * Gift details with optional owner data; every field is a nullable String except user_info, a
 * RankUserInfo, and all default to null.
 */
package com.lorlara.dolphin.entity.home

data class Gift(
    val id: String? = null,
    val name: String? = null,
    val image: String? = null,
    val user_id: String? = null,
    val gift_num: String? = null,
    val num: String? = null,
    val user_info: RankUserInfo? = null
)
