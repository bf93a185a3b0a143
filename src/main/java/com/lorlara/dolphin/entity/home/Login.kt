/*
 * Groups a nullable UserInfo, Room, three chatroom name strings and a reassignable Boolean info
 * flag, all defaulting to null.
 */
package com.lorlara.dolphin.entity.home

import androidx.annotation.Keep

@Keep
data class Login(

  val user:UserInfo? = null ,
  val room:Room? = null ,
  val broadcast_chatroom:String? = null ,
  val gift_chatroom:String? = null ,
  var info:Boolean? = null  ,
  val index_chatroom:String? = null  ,


)
