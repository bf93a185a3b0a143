package com.lorlara.dolphin.entity.home

/**
 *  等级信息
 */
data class MineLevel(
    val name: String? = null,       // 财富等级  魅力等级  用户等级
    val image: String? = null,      // 图片地址
    val level: String? = null       // 当前等级
)
