package com.lorlara.dolphin.entity.find

import java.io.Serializable

/**
 *
 * - 魅力实体类
 *
 * @param id 魅力等级id
 * @param name 等级名称
 * @param level 魅力等级
 * @param image 显示图
 * @param exp 升级所需经验
 *
 */
data class Charm (
    val id: String? = null,
    val name: String? = null,
    val level: String? = null,
    val image: String? = null,
    val exp: String? = null
    ):Serializable
