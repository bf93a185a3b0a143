/*
 * Describes one nearby user: distance as a string, numeric coordinates defaulting to 0.0, and a
 * mutable is_follow integer.
 */
package com.lorlara.dolphin.entity.find

import com.lorlara.dolphin.entity.home.UserInfo

data class NearbyInfo(val user_id: String? = null,
                      val km: String? = null,
                      val lon: Double = 0.0,
                      val lat: Double = 0.0,
                      val user_info: UserInfo? = null,
                      var is_follow: Int = 0)
