/*
 * User summary with six nullable String fields defaulting to null; GiftTop uses it for both
 * send_user and receive_user.
 */
package com.lorlara.dolphin.entity.home

data class GiftUser(
    val id: String? = null,
    val name: String? = null,
    val age: String? = null,
    val avatar: String? = null,
    val code_id: String? = null,
    val sex: String? = null
)
