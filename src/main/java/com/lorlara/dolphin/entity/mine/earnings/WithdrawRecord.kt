/*
 * Holds amount, date and status, all as nullable strings that default to null.
 */
package com.lorlara.dolphin.entity.mine.earnings

data class WithdrawRecord(
    val amount: String? = null,
    val date: String? = null,
    val status: String? = null
)
