package com.lorlara.dolphin.entity.room

/**
 * Description:
 * 在线用户
 */

class OnlineUser(
    var user_role: Int = 0,
    var list: MutableList<OnlineUserInfo> = mutableListOf()
)
