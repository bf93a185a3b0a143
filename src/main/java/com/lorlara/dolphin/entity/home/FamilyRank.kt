/*
 * One family's ranking row: all four fields are nullable and default to null, and influence and
 * population are held as strings.
 */
package com.lorlara.dolphin.entity.home

data class FamilyRank(
    val family_id: String? = null,
    val influence: String? = null,
    val population: String? = null,
    val family_info: FamilyInfo? = null
)
