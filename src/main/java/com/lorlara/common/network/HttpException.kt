/*
 * IOException carrying an HTTP status code and an optional message.
 */
package com.lorlara.common.network

import java.io.IOException

class HttpException(val code: Int, val msg: String? = null) : IOException()
