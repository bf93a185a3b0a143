package com.lorlara.dolphin.entity.service

import com.lorlara.dolphin.entity.mine.DataPage
import java.io.Serializable

/**
 * Java serialization also writes evaluate_list, so DataPage and ServiceDiscuss are Serializable
 * too.
 */
data class ServiceDetails(
    val amount: String,
    val avatar: String,
    val brief: String,
    val created_at: String,
    val evaluate_list: DataPage<ServiceDiscuss>,
    val goods: String,
    val goods_id: Int,
    val id: Int,
    val last_wy_room_id: Int,
    val nickname: String,
    val profits: String,
    val profits_id: Int,
    val qualifications: String,
    val receiving_order: Int,
    val sex: Int,
    val specs: String,
    val specs_id: Int,
    val status: Int,
    val updated_at: String,
    val user_id: Int
):Serializable
