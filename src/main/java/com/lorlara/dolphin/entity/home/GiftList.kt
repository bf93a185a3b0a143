/*
 * Wraps a nullable, mutable list of Gift; a default-constructed instance starts with its own empty
 * list.
 */
package com.lorlara.dolphin.entity.home

data class GiftList(
    val gift: MutableList<Gift>? = mutableListOf()
)
