/*
 * Holds one prediction entry: a rating, name, room id and user.
 */
package com.lorlara.dolphin.entity.find

import com.lorlara.dolphin.entity.home.UserInfo

data class Prediction(
    val rating: String? = null,
    val name: String? = null,
    val wy_room_id: String? = null,
    val user: UserInfo? = null
)
