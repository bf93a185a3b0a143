/*
 * Wraps a list of CodeByUser entries, empty by default.
 */
package com.lorlara.dolphin.entity.mine

data class CodeByUserData(
    val code: List<CodeByUser> = arrayListOf()
)
