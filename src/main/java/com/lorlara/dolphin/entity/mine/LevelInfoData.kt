package com.lorlara.dolphin.entity.mine

import java.io.Serializable

/**
 * 经验等级model
 */
data class LevelInfoData(
    val exp: Int,
    val id: Int,
    val image: String,
    val level: Int,
    val name: String,
    val population: String,
    val water_hall: String
) : Serializable
