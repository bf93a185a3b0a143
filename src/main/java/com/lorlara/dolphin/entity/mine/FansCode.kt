/*
 * Holds three integer fields and is nested as the code field of FansData.
 */
package com.lorlara.dolphin.entity.mine

data class FansCode(
    val code: Int,
    val id: Int,
    val is_vip: Int
)
