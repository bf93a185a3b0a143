/*
 * Immutable value holding a recipient's avatar, id and name, all non-null Strings.
 */
package com.lorlara.dolphin.entity.mine

data class RecipientUser(
    val avatar: String,
    val id: String,
    val name: String
)
