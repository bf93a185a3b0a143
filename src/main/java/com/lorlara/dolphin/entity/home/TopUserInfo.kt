/*
 * Holds a user's profile and string levels, plus MineLevel values for charm and wealth; every
 * field may be null.
 */
package com.lorlara.dolphin.entity.home

data class TopUserInfo(
    val id: String? = null,
    val name:String? = null,
    val sex:String? = null,
    val avatar:String? = null,
    val user_level:String? = null,
    val charm_level:String? = null,
    val wealth_level:String? = null,
    val charm: MineLevel? = null,
    val wealth: MineLevel? = null,
    val age:String? = null,
    val last_wy_room_id:String? = null
)
