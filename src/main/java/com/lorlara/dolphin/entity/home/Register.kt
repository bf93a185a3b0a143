/*
 * Nullable-field holder whose id is a Long rather than a String.
 */
package com.lorlara.dolphin.entity.home

data class Register(val name: String? = null, val api_token: String? = null, val phone: String? = null, val id: Long? = null, val token: String? = null) {

}
