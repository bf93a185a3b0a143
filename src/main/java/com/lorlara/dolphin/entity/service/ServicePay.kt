/*
 * Carries an order code with its payment time and payment status.
 */
package com.lorlara.dolphin.entity.service

data class ServicePay(
    val order_no: String,//订单编码
    val pay_time: Int,
    val status: Int
)
