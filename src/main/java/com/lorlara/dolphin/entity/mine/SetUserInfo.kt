/*
 * User profile nested in SetMember, carrying a SetCode; its id is a String, unlike SetCode's Int
 * id.
 */
package com.lorlara.dolphin.entity.mine

data class SetUserInfo(
    val age: Int,
    val avatar: String,
    val code: SetCode,
    val id: String,
    val name: String,
    val sex: Int
)
