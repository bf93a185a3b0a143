/*
 * Immutable record joining a user's profile fields with an order's text fields, serializable as
 * one object.
 */
package com.lorlara.dolphin.entity.service

import java.io.Serializable

/**
 * All properties are non-null with no defaults.
 */
data class ServiceDiscuss(
    val accompany_id: Int,
    val age: Int,
    val avatar: String,
    val careted_at: String,
    val chat: String,
    val comprehensive: String,
    val content: String,
    val goods_id: Int,
    val id: Int,
    val last_wy_room_id: Int,
    val nickname: String,
    val order_no: String,
    val response: String,
    val service: String,
    val sex: Int,
    val type: Int,
    val updated_at: String,
    val user_id: Int
) : Serializable
