/*
 * Combines an optional Wechat and an optional Alipay with an amount string, each null by default.
 */
package com.lorlara.dolphin.entity.mine.earnings

data class Withdraw(
    val wechat: Wechat? = null,
    val ali: Alipay? = null,
    val amount: String? = null,
)
