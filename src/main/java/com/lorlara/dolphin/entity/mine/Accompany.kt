package com.lorlara.dolphin.entity.mine

import java.io.Serializable

/**
 * 陪伴信息实体类
 *
 */
data class Accompany(
    var amount: String,
    var brief: String,
    val created_at: String,
    var goods_id: Int,
    val goods_name: String,
    val goods_pic: String,
    val id: Int,
    val income: String,
    var profits_id: Int,
    val profits_name: String,
    var qualifications: String,
    val receiving_order: Int,
    var specs_id: Int,
    val specs_name: String,
    val status: Int,
    val status_text: String,
    val updated_at: String,
    val user_id: Int
) : Serializable
