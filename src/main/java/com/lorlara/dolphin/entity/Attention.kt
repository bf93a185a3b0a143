/*
 * Holds one followed user's entry. Every field is nullable with a null default, so callers must
 * handle absent values such as a missing room or code.
 */
package com.lorlara.dolphin.entity

import com.lorlara.dolphin.entity.home.MineCode
import com.lorlara.dolphin.entity.home.Room

data class Attention(
    val id: String? = null,
    val name: String? = null,
    val sex: String? = null,
    val avatar: String? = null,
    val charm_level: String? = null,
    val wealth_level: String? = null,
    val age: String? = null,
    val code_id: String? = null,
    val code: MineCode? = null,
    val room: Room? = null,
)
