/*
 * Holds one page of a paged list of T, with page numbers, page size, item range and total count.
 */
package com.lorlara.dolphin.entity.mine

import java.io.Serializable

/**
 * data defaults to an empty list, and both neighbouring page URLs are typed Any.
 */
data class DataPage<T>(
    val current_page: Int,
    val data: List<T> = arrayListOf(),
    val first_page_url: String,
    val from: Int,
    val last_page: Int,
    val last_page_url: String,
    val next_page_url: Any,
    val path: String,
    val per_page: Int,
    val prev_page_url: Any,
    val to: Int,
    val total: Int
) : Serializable
