/*
 * Pairs a send_user and receive_user GiftUser with gift details and an optional nested Gift; all
 * twelve fields are nullable and default to null.
 */
package com.lorlara.dolphin.entity.home

/**
 * gift_num and num here are separate from the nested gift's own gift_num and num fields.
 */
data class GiftTop(
    val gift_num: String? = null,
    val gift_image: String? = null,
    val gift_name: String? = null,
    val wy_room_id: String? = null,
    val code: String? = null,
    val is_vip: String? = null,
    val add_time: String? = null,
    val send_user: GiftUser? = null,
    val receive_user: GiftUser? = null,
    val num: String? = null,
    val quantity: String? = null,
    val gift: Gift? = null
)
