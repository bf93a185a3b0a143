/*
 * Immutable value of code, id and is_vip Ints, nested inside SetUserInfo.
 */
package com.lorlara.dolphin.entity.mine

data class SetCode(
    val code: Int,
    val id: Int,
    val is_vip: Int
)
