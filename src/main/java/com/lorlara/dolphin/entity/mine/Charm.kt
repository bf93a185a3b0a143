package com.lorlara.dolphin.entity.mine

import java.io.Serializable

/**
 * 魅力值
 * @property gap 到下级魅力值缺少
 * @property image 等级图片
 * @property level 等级
 * @property name 魅力称号
 * @property percent 进度条，百分比
 * @property rank 名次
 * @property total 魅力值
 */
data class Charm(
    val gap: Int,
    val image: String,
    val level: Int,
    val name: String,
    val percent: Int,
    val rank: Int,
    val total: Int
) : Serializable
