/*
 * Wraps a mutable list of Photo entries, which is null when omitted.
 */
package com.lorlara.dolphin.entity.mine

data class PhotoResult(val photo: MutableList<Photo>? = null)
