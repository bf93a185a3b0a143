/*
 * Payment outcome holding a success flag, description and uiPosition.
 */
package com.lorlara.common.utils

data class PayResult(
        val paySuccess: Boolean = false,
        val payDesc: String = "",
        val uiPosition: Int = 0,
)
