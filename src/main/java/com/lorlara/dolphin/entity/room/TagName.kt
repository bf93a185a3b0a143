/*
 * Pairs a nullable id with a nullable name, both null by default.
 */
package com.lorlara.dolphin.entity.room

data class TagName(
    var id: String? = null,
    var name: String? = null,
)
