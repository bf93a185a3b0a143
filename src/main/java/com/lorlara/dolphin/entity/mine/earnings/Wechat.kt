/*
 * Carries a nullable id string, left null when built without arguments.
 */
package com.lorlara.dolphin.entity.mine.earnings

data class Wechat(
    val id: String? = null,
)
