/*
 * Holds nullable fields for one entry and nests a Gift and a UserInfo; add_time is a Long, while
 * income, num and quantity are strings.
 */
package com.lorlara.dolphin.entity.mine.earnings

import com.lorlara.dolphin.entity.home.Gift
import com.lorlara.dolphin.entity.home.UserInfo

data class ClanDetail(
    val income: String? = null,
    val add_time: Long? = null,
    val date: String? = null,
    val num: String? = null,
    val gift: Gift? = null,
    val receive_user: UserInfo? = null,
    val quantity: String? = null
)
