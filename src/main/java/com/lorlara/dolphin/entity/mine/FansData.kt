/*
 * Describes one FansList entry, nesting a FansCode and a FansRoom alongside plain string and
 * integer fields.
 */
package com.lorlara.dolphin.entity.mine

data class FansData(
    val age: String,
    val avatar: String,
    val charm_level: Int,
    val code: FansCode,
    val code_id: Int,
    val id: String,
    val name: String,
    val room: FansRoom,
    val sex: String,
    val wealth_level: Int
)
