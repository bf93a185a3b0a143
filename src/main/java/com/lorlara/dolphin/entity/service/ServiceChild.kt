/*
 * Carries one service item's fields, and implementing Serializable lets Java serialization write
 * it out and read it back whole.
 */
package com.lorlara.dolphin.entity.service

import java.io.Serializable

data class ServiceChild(
    val brief: String,
    val category_id: Int,
    val created_at: String,
    val id: Int,
    val is_select: Boolean,
    val name: String,
    val pic: String,
    val sort: Int,
    val status: Int,
    val updated_at: String
):Serializable
