/*
 * Describes a room with eleven nullable string fields that default to null; only nickname is a
 * var, so it alone can be changed after construction.
 */
package com.lorlara.dolphin.entity.home

import androidx.annotation.Keep

@Keep
data class HomeRoom(
val id:String? = null ,
val wy_room_id:String? = null ,
val uid:String? = null ,
val name:String? = null ,
val tag_id:String? = null ,
val tag_name:String? = null ,
val heat:String? = null ,
val is_vip:String? = null ,
val sex:String? = null ,
val code:String? = null ,
val cover:String? = null ,

var nickname: String? = null,
)
