package com.lorlara.dolphin.entity.mine

/*
{
"id": "主键id",
"money": "对应人民币",
"diamond": "对应钻石",
"gold": "实际获取金币"
}
 */
data class RechargeOption(val id: String? = null, val money: String? = null, val diamond: String? = null, val gold: String? = null)
