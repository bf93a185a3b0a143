/*
 * Holds one user's profile, balances, levels, tokens and an attached RoomCode as a single
 * immutable value that Java serialization can write.
 */
package com.lorlara.dolphin.entity.home

import com.lorlara.dolphin.entity.room.RoomCode
import java.io.Serializable

/**
 * Every property is nullable and defaults to null, so an instance can be built from any subset of
 * fields, and the data class derives equals, hashCode and copy from all of them. Serializing
 * throws NotSerializableException if a non-null code isn't itself Serializable.
 */
data class UserInfo(
    val id: String? = null,

    val name: String? = null,
    val gold: String? = null,
    val diamond: String? = null,
    val amount: String? = null,
    val email: String? = null,

    val phone: String? = null,
    val sex: Int? = null,
    val avatar: String? = null,
    val year: String? = null,
    val month: String? = null,
    val day: String? = null,

    val user_level: Int? = null,
    val api_token: String? = null,
    val token: String? = null,
    val charm_level: Int? = null,
    val wealth_level: Int? = null,
    val charm: Int? = null,
    val wealth: Int? = null,
    val age: Int? = null,

    val last_wy_room_id: String? = null,
    val sign: String? = null,
    val code_id: String? = null,
    val birthday: String? = null,
    val city: String? = null,
    val online_second: String? = null,
    val integral: String? = null,
    val family_id: String? = null,
    val dear_friend_expand: String? = null,
    val bj_image: String? = null,
    val is_freeze: String? = null,
    val is_head: String? = null,
    val is_seal: String? = null,

    val code: RoomCode? = null,
) : Serializable
