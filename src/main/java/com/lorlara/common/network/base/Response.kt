/*
 * Adds a typed data payload to BaseResponse; its setter is private.
 */
package com.lorlara.common.network.base

class Response<T> : BaseResponse() {
    var data: T? = null
        private set
}
