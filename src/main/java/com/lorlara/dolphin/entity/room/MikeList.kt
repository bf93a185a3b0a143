package com.lorlara.dolphin.entity.room

/**
 * Description:
 * 麦序列表
 */


class MikeList(
    var users: MutableList<Users> = mutableListOf(),
    var is_mike: Boolean = false,
    var is_apply: String? = null,
    var current_queue: String? = null
)
