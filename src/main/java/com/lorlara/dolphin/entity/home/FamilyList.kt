/*
 * Wraps a nullable, mutable list of FamilyRank entries, which defaults to a new empty list.
 */
package com.lorlara.dolphin.entity.home

data class FamilyList(
    val rank: MutableList<FamilyRank>? = mutableListOf()
)
