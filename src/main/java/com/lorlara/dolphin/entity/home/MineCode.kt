/*
 * Holds nullable id, code and is_vip values, all strings defaulting to null.
 */
package com.lorlara.dolphin.entity.home

import androidx.annotation.Keep

@Keep
data class MineCode(
        val id: String? = null,
        val code:String? = null,
        val is_vip: String? = null
)
