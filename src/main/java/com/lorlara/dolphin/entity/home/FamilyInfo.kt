package com.lorlara.dolphin.entity.home

/**
 * Description : 家族信息
 * @param id 家族id
 * @param name 家族名称
 * @param image 封面图
 * @param level_info 家族等级信息
 */
data class FamilyInfo(
    val id: String? = null,
    val name: String? = null,
    val image: String? = null,
    val level_info: FamilyLevel? = null
)
