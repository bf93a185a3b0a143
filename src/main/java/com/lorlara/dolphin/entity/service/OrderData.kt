/*
 * Holds one order's values, each kept as a plain string with no parsing or checks.
 */
package com.lorlara.dolphin.entity.service

data class OrderData(
    val amount: String, // 价格
    val goods: String,  // 商品
    val number: String,
    val order_no: String,   // 订单号
    val profits: String,
    val specs: String   // 规格
)
