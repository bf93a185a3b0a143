/*
 * Wraps a Rank list; each instance gets its own empty list.
 */
package com.lorlara.dolphin.entity.home

data class RankList(val rank: MutableList<Rank> = mutableListOf())
