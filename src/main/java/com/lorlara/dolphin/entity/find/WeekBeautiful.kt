/*
 * Holds a mutable id and code, both null until set.
 */
package com.lorlara.dolphin.entity.find

data class WeekBeautiful(
    var id: String? = null,
    var code: String? = null
)
