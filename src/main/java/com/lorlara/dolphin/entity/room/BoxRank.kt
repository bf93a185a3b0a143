/*
 * Data class of eight nullable string fields defaulting to null; even quantity is text, so it must
 * be parsed before arithmetic.
 */
package com.lorlara.dolphin.entity.room

data class BoxRank(
    var id:String ?=null,
    var name:String ?=null,
    var age:String ?=null,
    var avatar:String ?=null,
    var code_id:String ?=null,
    var sex:String ?=null,
    var code:String ?=null,
    var quantity:String ?=null

)
