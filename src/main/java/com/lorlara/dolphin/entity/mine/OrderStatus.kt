/*
 * Pairs an order number with an integer status code; both are required and immutable.
 */
package com.lorlara.dolphin.entity.mine

data class OrderStatus(val order_no: String, val status: Int) {
}
