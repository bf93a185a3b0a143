/*
 * Immutable data class whose eleven fields are all required and non-null, so every value must be
 * supplied at construction.
 */
package com.lorlara.dolphin.entity.room

data class BoxListJackpot(
    val gif: String,
    val gift_id: Int,
    val id: Int,
    val image: String,
    val is_full_push: Int,
    val is_super: Int,
    val name: String,
    val probability: Int,
    val quantity: Int,
    val type: Int,
    val worth: String
)
