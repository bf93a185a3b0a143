/*
 * Plain mutable holder of five nullable strings, compared by reference rather than by value.
 */
package com.lorlara.dolphin.entity.room

class BoxConfig(
    var id:String ?=null,
    var diamond:String ?=null,
    var count:String ?=null,
    var title:String ?=null,
    var sort:String ?=null
)
