/*
 * Immutable holder of three nullable strings, each defaulting to null.
 */
package com.lorlara.dolphin.entity.home

data class Navigation(val id: String? = null, val name: String? = null, val pic: String? = null)
