/*
 * Plain data holder whose four fields are all nullable strings defaulting to null.
 */
package com.lorlara.dolphin.entity.room


/**
 * As a data class, equality and copy() cover all four fields.
 */
data class BrowList(
    var id: String? = null,
    var name: String? = null,
    var image: String? = null,
    var mikeNo: String? = null
)
