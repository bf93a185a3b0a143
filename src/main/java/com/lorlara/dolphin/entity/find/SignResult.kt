/*
 * Holds the current year and month, both zero by default, and a list of month strings.
 */
package com.lorlara.dolphin.entity.find

data class SignResult(
    var curYear: Int = 0,
    var curMonth: Int = 0,
    val month: List<String>? = ArrayList()
)
