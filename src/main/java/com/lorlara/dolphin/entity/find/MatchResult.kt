/*
 * Wraps UserInfo entries in list, which defaults to empty but accepts null.
 */
package com.lorlara.dolphin.entity.find

import com.lorlara.dolphin.entity.home.UserInfo

data class MatchResult(val list: MutableList<UserInfo>? = mutableListOf())
