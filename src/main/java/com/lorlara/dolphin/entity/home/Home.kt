/*
 * Holds two nullable lists of HomeRoom, room and recommend, each starting as an empty ArrayList
 * rather than null.
 */
package com.lorlara.dolphin.entity.home

import androidx.annotation.Keep

@Keep
data class Home(

  val room:MutableList<HomeRoom>? = ArrayList() ,
  val recommend:MutableList<HomeRoom>? = ArrayList() ,

)
