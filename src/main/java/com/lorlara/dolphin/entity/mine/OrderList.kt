/*
 * Holds one order record as twenty-five immutable, non-null properties. Being a data class, it
 * gets equals, hashCode, toString and copy over all of them.
 */
package com.lorlara.dolphin.entity.mine

import java.io.Serializable

/**
 * Serializable lets an instance be written with Java serialization. Each property is an Int, a
 * Long or a String, all of which serialize.
 */
data class OrderList(val accompany_id: Int,
                val age: Int,
                val amount: String,
                val avatar: String,
                val created_at: String,
                val goods: String,
                val id: Int,
                val income: String,
                val last_wy_room_id: Int,
                val nickname: String,
                val number: String,
                val order_no: String,
                val order_type: String,
                val pay_time: Long,
                val pay_type: Int,
                val price: String,
                val profits: String,
                val remark: String,
                val service_time: Long,
                val service_time_format: String,
                val sex: Int,
                val specs: String,
                val status: Int,
                val status_text: String,
                val user_id: Int): Serializable {
}
