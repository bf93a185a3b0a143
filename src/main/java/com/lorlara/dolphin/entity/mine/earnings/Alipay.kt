/*
 * Carries a nullable id string, left null when built without arguments.
 */
package com.lorlara.dolphin.entity.mine.earnings

data class Alipay(
    val id: String? = null,
)
