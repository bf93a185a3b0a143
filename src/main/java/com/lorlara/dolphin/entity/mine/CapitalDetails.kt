package com.lorlara.dolphin.entity.mine

/**
 * 余额明细实体类
 *
 * @property amount 变化金额
 * @property change_type 变化类型
 * @property created_at 消费时间
 * @property funds_type 类型
 * @property id 列表ID
 * @property relation_id 订单ID
 * @property remark 备注
 * @property type 消费类型
 * @property user_id 用户ID
 */
data class CapitalDetails(
    val amount: String,
    val change_type: Int,
    val created_at: String,
    val funds_type: Int,
    val id: Int,
    val relation_id: String,
    val remark: String,
    val type: Int,
    val updated_at: String,
    val user_id: Int
)
