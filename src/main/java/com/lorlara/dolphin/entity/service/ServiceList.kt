/*
 * Serializable record pairing a user's profile with goods and spec ids and names, plus amount and
 * profits held as strings.
 */
package com.lorlara.dolphin.entity.service

import java.io.Serializable

/**
 * All properties are non-null and required.
 */
data class ServiceList(
    val amount: String,
    val avatar: String,
    val created_at: String,
    val goods: String,
    val goods_id: Int,
    val id: Int,
    val last_wy_room_id: Int,
    val nickname: String,
    val profits: String,
    val profits_id: Int,
    val receiving_order: Int,
    val sex: Int,
    val specs_id: Int,
    val specs_name: String,
    val specs: String,
    val status: Int,
    val user_id: Int
) : Serializable
