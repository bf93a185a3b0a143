/*
 * Six mutable nullable string fields, null by default; equality compares all.
 */
package com.lorlara.dolphin.entity

data class UserCode(
    var id: String? = null,
    var code: String? = null,
    var uid: String? = null,
    var is_use: String? = null,
    var is_vip: String? = null,
	var is_admin: String? = null,
)
