/*
 * A search history entry whose searchKey is fixed and non-null, while search_at is a var, so the
 * Long can be changed in place.
 */
package com.lorlara.dolphin.entity.home

data class History (
    val searchKey: String,
    var search_at: Long
)
