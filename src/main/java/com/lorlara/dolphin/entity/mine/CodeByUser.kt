package com.lorlara.dolphin.entity.mine

/**
 * 某个用户邀请绑定实体类
 * @property code 兑换码或者会员号
 * @property id 列表ID
 * @property is_use 是否使用
 * @property is_vip 是否是VIP
 * @property uid 用户ID
 */
data class CodeByUser(
    val code: String,
    val id: String,
    val is_use: Int,
    val is_vip: String,
    val uid: String
)
