/*
 * Data class of seven nullable string fields, each defaulting to null, compared by value.
 */
package com.lorlara.dolphin.entity.room

data class Bgi(
    var id:String ?=null,
    var image:String ?=null,
    var sort:String ?=null,
    var name:String ?=null,
    var url:String ?=null,
    var type:String ?=null,
    var file:String ?=null
)
