/*
 * Holds one dynamic post with its text, images, location, comment and like counts, and poster, as
 * a Serializable data class where every field has a default.
 */
package com.lorlara.dolphin.entity.find

import com.lorlara.dolphin.entity.home.UserInfo
import java.io.Serializable

/**
 * Only comment, like and is_like are var, so they can change in place; Java serialization fails
 * unless any non-null user, charm and wealth are also serializable.
 */
data class DynamicInfo(val id: String? = null,
                       val uid: String? = null,
                       val content: String? = null,
                       val images: MutableList<String>? = null,
                       val add_time: String? = null,
                       val lon: String? = null,
                       val lat: String? = null,
                       val address: String? = null,
                       var comment: Int = 0,
                       var like: Int = 0,
                       val province: String? = null,
                       val city: String? = null,
                       val join: String? = null,
                       val deleted_at: String? = null,
                       val user: UserInfo? = null,
                       val charm: Charm? = null,
                       val wealth: Charm? = null,
                       var is_like: String? = null,
                       val is_del: String? = null) : Serializable
