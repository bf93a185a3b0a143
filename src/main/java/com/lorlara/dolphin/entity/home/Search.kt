/*
 * Flat set of nullable strings plus an optional SearchUser, all defaulting to null, so equality
 * and copy cover every field.
 */
package com.lorlara.dolphin.entity.home

data class Search(val id: String? = null, val wy_room_id: String? = null, val uid: String? = null, val name: String? = null,
                  val tag_id: String? = null, val tag_name: String? = null, val heat: String? = null, val is_vip: String? = null,
                  val sex: String? = null, val code: String? = null, val cover: String? = null, val user: SearchUser? = null)
