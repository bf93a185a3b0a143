/*
 * Holds amount plus today's, yesterday's and total income, all as nullable strings.
 */
package com.lorlara.dolphin.entity.mine.earnings

data class EarningResult(
    val amount: String?=null,
    val  today_income:String?=null,
    val  yesterday_income:String?=null,
    val  total_income:String?=null,
)
