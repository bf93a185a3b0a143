package com.lorlara.dolphin.entity.find

/**
*
* 账变记录实体类数据结构
*
* @param date 日期
* @param amount 金额
*
*/
data class AmountInfo(
    val date: String? = null,
    val amount: String? = null
)
