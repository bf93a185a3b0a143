/*
 * Carries one user's avatar, sex, name and age; each defaults to null.
 */
package com.lorlara.dolphin.entity.home

data class SearchUser(
    val avatar: String? = null,
    val sex:String? = null,
    val name:String? = null,
    val age:String? = null,


)
