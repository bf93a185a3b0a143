/*
 * Holds an optional list of Gift items, which is null when none is passed.
 */
package com.lorlara.dolphin.entity.mine

import com.lorlara.dolphin.entity.home.Gift

data class GiftResult(
    val user: List<Gift>? = null
)
