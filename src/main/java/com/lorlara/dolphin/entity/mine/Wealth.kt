/*
 * An immutable level record that Java serialization can handle, since it implements Serializable.
 */
package com.lorlara.dolphin.entity.mine

import java.io.Serializable

data class Wealth (
    val gap:Int,
    val image:String,
    val level:Int,
    val name:String,
    val percent:Int,
    val rank:Int,
    val total:Int
) : Serializable
