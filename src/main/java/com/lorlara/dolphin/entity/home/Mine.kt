/*
 * Wraps one nullable MineInfo, null by default.
 */
package com.lorlara.dolphin.entity.home

import androidx.annotation.Keep

@Keep
data class Mine(
        val user: MineInfo? = null
)
