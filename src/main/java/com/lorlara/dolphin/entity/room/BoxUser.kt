/*
 * Data class with four nullable string fields and a Boolean name field defaulting to false.
 */
package com.lorlara.dolphin.entity.room

data class BoxUser(
    var id:String ?=null,
    var name:Boolean = false,
    var diamond:String ?=null,
    var gold:String ?=null,
    var amount:String ?=null
)
