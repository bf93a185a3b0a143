package com.lorlara.dolphin.entity.service

/**
 * Amount and price are kept as strings, so parse them before doing any arithmetic.
 */
data class ServiceOrder(
    val amount: String, //支付金额
    val from_id: Int,//用户ID
    val goods_id: Int,//商品ID
    val order_data: String,
    val order_no: String,//订单编码
    val pay_time: Int,//支付时间
    val price: String,//支付价格
    val profits_id: Int,//利润规格ID
    val remark: String,//备注
    val service_time: String,//服务时间
    val specs_id: Int,//规格id
    val status: Int,//支付状态
    val to_id: Int//接单者id
)
