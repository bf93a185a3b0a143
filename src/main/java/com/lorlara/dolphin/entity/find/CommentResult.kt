/*
 * Holds a list of Comment records, which defaults to a new empty mutable list.
 */
package com.lorlara.dolphin.entity.find

data class CommentResult(
    val comment: MutableList<Comment> = mutableListOf()
)
