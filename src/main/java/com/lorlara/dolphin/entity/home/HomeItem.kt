/*
 * Immutable data class for one home item whose ten fields are all non-null, so every value must be
 * supplied when it is built.
 */
package com.lorlara.dolphin.entity.home

import androidx.annotation.Keep

@Keep
data class HomeItem(
        val created_at: String,
        val goods_id: Int,
        val goods_name: String,
        val icon: String,
        val id: Int,
        val name: String,
        val pic: String,
        val sort: Int,
        val status: Int,
        val updated_at: String
)
