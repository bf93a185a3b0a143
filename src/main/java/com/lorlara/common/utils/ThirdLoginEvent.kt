package com.lorlara.common.utils

/**
 * Outcome of a third-party sign-in (WeChat SendAuth): success and the authorization code.
 */
data class ThirdLoginEvent(val success: Boolean, val code: String)
