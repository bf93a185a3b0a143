package com.lorlara.dolphin.entity.home

import androidx.annotation.Keep

@Keep
data class Home(

  val room:List<HomeRoom>? = ArrayList() ,
  val recommend:List<HomeRoom>? = ArrayList() ,

)
