/*
 * Member entry wrapping a SetUserInfo; price is held as a String, the other scalars as Ints.
 */
package com.lorlara.dolphin.entity.mine

data class SetMember(
    val InWaterHall: Int,
    val price: String,
    val uid: Int,
    val user_info: SetUserInfo,
    val wy_room_id: Int
)
