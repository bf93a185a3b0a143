/*
 * Wraps a single LevelInfo under the level field.
 */
package com.lorlara.dolphin.entity.mine

data class LevelData(val level: LevelInfo)
