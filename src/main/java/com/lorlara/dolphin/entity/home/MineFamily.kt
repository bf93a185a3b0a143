package com.lorlara.dolphin.entity.home

/**
 *  设置 -- 例如：个人 -- 家族
 */
data class MineFamily(
    val family_id: String? = null,          // 家族 id
    val family_member_count: String? = null,   // 成员数
    val name: String? = null,               // 家族名称
    val image: String? = null,              // 家族头像
    val influence: String? = null,            // 家族影响力
    val create_user_id: String? = null,        // 创建者用户 id
    val created_at: String? = null           // 创建时间
)
