/*
 * Carries server-side configuration text. Only customer_service has a default, an empty list, and
 * privacy_agreement is typed Any.
 */
package com.lorlara.dolphin.entity

data class Config(
    val box_rule: String,
    val broadcast: String,
    val collect_rule: String,
    val customer_service: List<String> = ArrayList(),
    val income_desc: String,
    val privacy_agreement: Any,
    val user_agreement: String,
    val withdraw_rule: String,
    val order_description: String
)
