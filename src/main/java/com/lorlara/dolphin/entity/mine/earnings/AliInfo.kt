/*
 * Holds one nullable text field, info_str, which is null unless a value is passed.
 */
package com.lorlara.dolphin.entity.mine.earnings

data class AliInfo(
    val info_str: String? = null,
)
