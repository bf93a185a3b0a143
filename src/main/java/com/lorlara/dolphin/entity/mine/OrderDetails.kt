/*
 * Holds one order's values in an immutable object, with the two involved users nested as FromUser
 * and ToUser.
 */
package com.lorlara.dolphin.entity.mine

/**
 * Equality, hashCode and copy cover all twenty-five properties. Price, income and profits are
 * strings, so arithmetic on them needs parsing first.
 */
data class OrderDetails(
    val accompany_id: Int,
    val amount: String,
    val created_at: String,
    val from_user: FromUser,
    val goods: String,
    val goods_id: Int,
    val id: Int,
    val income: String,
    val number: String,
    val order_no: String,
    val order_type: Int,
    val pay_time: Int,
    val pay_type: Int,
    val price: String,
    val profits: String,
    val profits_id: Int,
    val remark: String,
    val service_time: Long,
    val service_time_format: String,
    val specs: String,
    val specs_id: Int,
    val status: Int,
    val status_text: String,
    val to_user: ToUser,
    val updated_at: String
)
