/*
 * Holds the user's balance as nullable text, empty by default.
 */
package com.lorlara.dolphin.entity.room

data class OpenUser(
    var diamond: String? = ""  //用户余额
)
