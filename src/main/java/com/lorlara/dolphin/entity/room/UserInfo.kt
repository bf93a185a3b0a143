/*
 * Pairs a nullable id with a nullable name; both stay null unless supplied.
 */
package com.lorlara.dolphin.entity.room

data class UserInfo(
    var id: String? = null,
    var name: String? = null,
)
