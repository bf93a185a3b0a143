/*
 * Bundles nullable UserCardInfo, UserCode and room id with three false-default flags.
 */
package com.lorlara.dolphin.entity

class UserCard(
    var user: UserCardInfo? = null,
    var code: UserCode? = null,
    var is_mike: Boolean = false,
    var is_follow: Boolean = false,
	var is_admin: Boolean = false,
    var wy_room_id: String? = null
)
