/*
 * One content entry with price, Long timestamp and attached user details.
 */
package com.lorlara.dolphin.entity.home

data class TopContent(
    val uid: String? = null,
    val add_time: Long? = null,
    val content:String ? = null,
    val price:String? = null,
    val user: TopUserInfo? = null,

    )
