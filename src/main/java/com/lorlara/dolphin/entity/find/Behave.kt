package com.lorlara.dolphin.entity.find

/**
 *
 * 每日行为数据结构
 *
 * @param start_date 开始日期
 * @param end_date 结束日期
 * @param nice_number 优质用户数
 * @param win Dolph赢取总额
 *
 */
data class Behave(
    val start_date: String? = null,
    val end_date: String? = null,
    val nice_number: String? = null,
    val win: String? = null
)
