/*
 * Holds one user's profile and account values as a single immutable record with no behavior of its
 * own.
 */
package com.lorlara.dolphin.entity.mine

/**
 * Each of the 39 properties is non-null with no default, so every value must be supplied; equals,
 * hashCode and copy use all of them, and the is_ flags are Int rather than Boolean.
 */
data class UserInfo(
    val age: Int,
    val amount: String,
    val apple_id: String,
    val avatar: String,
    val birthday: String,
    val bj_image: String,
    val charm: Int,
    val charm_level: Int,
    val city: String,
    val code_id: Int,
    val day: String,
    val dear_friend_expand: Int,
    val diamond: String,
    val email: String,
    val family_id: Int,
    val gold: String,
    val history_profit: Int,
    val hobby: String,
    val id: String,
    val integral: Int,
    val is_freeze: Int,
    val is_head: Int,
    val is_seal: Int,
    val last_wy_room_id: Int,
    val month: String,
    val name: String,
    val online_second: Int,
    val openid: String,
    val order_amount: String,
    val phone: String,
    val sex: Int,
    val sign: String,
    val total_amount: String,
    val unionid: String,
    val user_accompany: Int,
    val user_level: Int,
    val wealth: Int,
    val wealth_level: Int,
    val year: String
)
