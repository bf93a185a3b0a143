package com.lorlara.dolphin.entity.room

/**
 * Description:
 * 排麦下的用户
 */

class MikeUser(
    var id: String? = null, //待上麦用户id
    var name: String? = null, //待上麦用户名称
    var sex: String? = null, //待上麦用户性别
    var avatar: String? = null, //待上麦用户头像
    var mike_no: String? = null, //待上麦序号
    var isSelect: Boolean = false
)
