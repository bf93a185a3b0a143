/*
 * Holds one rank entry: a user id, a diamond value and user details.
 */
package com.lorlara.dolphin.entity.find

import com.lorlara.dolphin.entity.home.UserInfo

data class RankInfo(
    val user_id: String? =null,
    val diamond: String? = null,
    val user_info: UserInfo? = null

)
