/*
 * Holds one family's record with its nested level details and a user id, marked Serializable.
 */
package com.lorlara.dolphin.entity.mine

import java.io.Serializable

data class FamilyData(
    val created_at: String,
    val id: Int,
    val image: String,
    val influence: String,
    val level: String,
    val level_info: LevelInfoData,
    val name: String,
    val population: Int,
    val updated_at: String,
    val user_id: Int
): Serializable
