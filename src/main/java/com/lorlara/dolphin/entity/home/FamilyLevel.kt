package com.lorlara.dolphin.entity.home

/**
 * Description : 家族等级
 * @param id 家族等级信息表id
 * @param name 家族等级名称
 * @param level 家族等级
 * @param exp 家族经验
 * @param water_hall 水晶数
 * @param population 人口
 */
data class FamilyLevel(
    val id: String? = null,
    val name: String? = null,
    val image: String? = null,
    val level: String? = null,
    val exp: String? = null,
    val water_hall: String? = null,
    val population: String? = null
)
