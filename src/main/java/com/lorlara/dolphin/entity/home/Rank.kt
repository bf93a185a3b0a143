/*
 * Holds nullable strings plus an optional RankUserInfo, all defaulting to null.
 */
package com.lorlara.dolphin.entity.home

data class Rank(val user_id: String? = null, val charm: String? = null, val wealth: String? = null, val gap: String? = null, val user_info: RankUserInfo? = null)
