package com.lorlara.dolphin.entity

import com.lorlara.dolphin.entity.mine.Charm
import com.lorlara.dolphin.entity.mine.Wealth

/** The user shown on a user card (/api/user/userCard). */
data class UserCardInfo(
    var name: String? = null,
    var avatar: String? = null,
    var sign: String? = null,
    var sex: String? = null,
    var age: String? = null,
    var fans_count: String? = null,
    var gift_count: String? = null,
    var family_name: String? = null,
    var wealth_level: String? = null,
    var wealth: Wealth? = null,
    var charm: Charm? = null
)
