/*
 * Holds a box-opening result: a user, two experience values stored as text, a time, a type and a
 * gift list.
 */
package com.lorlara.dolphin.entity.room

class OpenBox(
    var user: OpenUser? = null,
    var crit_box_exp : String = "0",                //精灵的经验值
    var need_box_exp : String = "0",                //剩余经验值
    var crit_box_time: Int = 0,         //爆开时间
    var box_type: Int = 1,              //精灵的类型
    var gifts: MutableList<OpenGifts> = mutableListOf()
)
