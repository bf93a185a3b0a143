package com.lorlara.dolphin.entity.mine

import com.lorlara.common.utils.WXPayEntity

/*
"order_id": "主键id",
"status": true,
"pay": true,
"pay_type": "微信支付",
"params": {}
 */
data class RechargeWeChat(val order_id: String? = null, val status: Boolean? = null, val pay: Boolean? = null, val pay_type: String? = null, val params: WXPayEntity? = null)
