/*
 * Mutable holder of four nullable strings, each defaulting to null, compared by reference.
 */
package com.lorlara.dolphin.entity.room

class BoxList(
    var id:String ?=null,
    var updated_at:String ?=null,
    var name:String ?=null,
    var gift_count:String ?=null

)
