/*
 * Singleton callable taking an index and two strings; invoking it does nothing.
 */
package com.lorlara.dolphin.adapter.room

object RoomMessageUserPopupAction : (Int,String,String) -> Unit {
    override fun invoke(index: Int,uid:String,mikeNo:String) {
    }
}
