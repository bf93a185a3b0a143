package com.lorlara.dolphin.entity.mine

import java.io.Serializable

/**
 * Serialization succeeds only if every field value is serializable. bj_image is typed Any, so
 * writing an instance throws NotSerializableException if it holds anything else. Charm, Level and
 * Wealth values must be serializable too.
 */
data class LevelInfo(
    val age: Int,
    val amount: String,
    val api_token: String,
    val apple_id: String,
    val avatar: String,
    val birthday: String,
    val bj_image: Any,
    val charm: Charm,
    val charm_level: Int,
    val city: String,
    val code_id: Int,
    val day: String,
    val dear_friend_expand: Int,
    val diamond: String,
    val email: String,
    val family_id: Int,
    val gold: String,
    val hobby: String,
    val id: String,
    val integral: Int,
    val is_freeze: Int,
    val is_head: Int,
    val is_seal: Int,
    val last_wy_room_id: Int,
    val level: Level,
    val month: String,
    val name: String,
    val online_second: Int,
    val openid: String,
    val phone: String,
    val sex: Int,
    val sign: String,
    val token: String,
    val total_amount: String,
    val unionid: String,
    val user_level: Int,
    val wealth: Wealth,
    val wealth_level: Int,
    val year: String
) : Serializable
