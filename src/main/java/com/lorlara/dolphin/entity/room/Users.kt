/*
 * Holds one user's profile as nullable strings plus nested Charm and Wealth objects.
 */
package com.lorlara.dolphin.entity.room

import com.lorlara.dolphin.entity.mine.Charm
import com.lorlara.dolphin.entity.mine.Wealth

/**
 * Every property defaults to null, so an instance can be built empty and filled through its var
 * setters.
 */
data class Users(
    var id: String? = null,
    var name: String? = null,
    var sex: String? = null,
    var avatar: String? = null,
    var charm_level: String? = null,
    var wealth_level: String? = null,
    var age: String? = null,
    var charm: Charm? = null,
    var wealth: Wealth? = null,
    var code: String? = null,

)
