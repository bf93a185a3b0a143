package com.lorlara.dolphin.entity.home

/**
 * Description : 轮播图实体类
 */
data class Carousel(
    var id: String? = null,
    var type: String? = null,
    var name: String? = null,
    var img: String? = null,
    var url: String? = null,
    val brief: String,
    val created_at: String,
    val status: Int,
    val updated_at: String
)
