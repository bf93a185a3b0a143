package com.lorlara.dolphin.entity.room

import com.lorlara.dolphin.entity.find.Charm

/**
 * Charm and wealth share the Charm type and are read-only after construction, unlike the other
 * fields.
 */
class OnlineUserInfo(
    var id: String? = null,//id
    var avatar: String? = null,//头像
    var sex: String? = null,//性别
    var name: String? = null,//昵称
    val charm: Charm? = null,//魅力值
    val wealth: Charm? = null,//财富值
    var role: Int = 0//身份
)
