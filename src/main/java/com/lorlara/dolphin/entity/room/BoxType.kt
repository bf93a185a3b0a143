/*
 * Mutable holder whose experience values default to the text "0" and whose time defaults to Int 0,
 * with an optional nested BoxUser.
 */
package com.lorlara.dolphin.entity.room

class BoxType(
    var box_type:String ?=null,
    var crit_box:Boolean = false,
    var crit_box_exp:String = "0",
    var crit_box_time:Int = 0 ,
    var need_box_exp:String = "0",
    var user: BoxUser ?=null
)
