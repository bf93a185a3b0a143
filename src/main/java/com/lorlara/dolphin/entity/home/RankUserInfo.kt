/*
 * Pairs nullable string fields with nested MineLevel and MineCode values, all defaulting to null.
 */
package com.lorlara.dolphin.entity.home

data class RankUserInfo(val id: String? = null, val name: String? = null, val age: String? = null, val sex: String? = null, val avatar: String? = null,
                        val charm: MineLevel? = null, val wealth: MineLevel? = null, val code: MineCode? = null)
