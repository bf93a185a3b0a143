/*
 * Plain serializable record of one level entry, whose rank and percent are numbers while gap and
 * total are text.
 */
package com.lorlara.dolphin.entity.mine

import java.io.Serializable

data class Level(
    val gap: String,
    val image: String,
    val level: Int,
    val name: String,
    val percent: Int,
    val rank: Int,
    val total: String
): Serializable
