/*
 * Wraps a nullable list of Search results, empty by default.
 */
package com.lorlara.dolphin.entity.home

data class SearchList(val data:List<Search>? = ArrayList())
