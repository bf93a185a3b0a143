package com.lorlara.dolphin.entity

/**
 * data class UserLevel
 */
data class UserLevel(
    var id: String? = null,
    var name: String? = null,
    var level: String? = null,
    var image: String? = null,
    var exp: String? = null,
    var deleted_at: String? = null,
)
